package app.download

import android.icu.text.Transliterator

/**
 * R8 merged several ThreadLocal subclasses into one; [kind] picks the per-thread value. Kind 7 is the
 * simplified-to-traditional converter that [ChineseText] uses for zh-Hant, TW, HK and MO locales.
 */
class ThreadLimit(private val kind: Int) : ThreadLocal<Any?>() {
    override fun initialValue(): Any? = when (kind) {
        7 -> Transliterator.createFromRules("Hans-Hant-App", HANT_RULES, Transliterator.FORWARD)
        else -> null
    }

    private companion object {
        // Simplified and traditional pairs for the characters of the app's own strings; server text
        // outside these keeps its characters.
        const val PAIRS = "务務载載败敗请請装裝戏戲无無为為开開页頁数數异異据據档檔应應权權动動统統后後码碼会會" +
            "试試备備设設启啟员員网網链鏈录錄时時验驗读讀复復导導检檢暂暫当當选選内內来來发發并並点點绑綁许許证證" +
            "删刪确確与與择擇续續盘盤认認线線过過个個执執号號状狀态態览覽级級访訪问問云雲将將测測关關夹夾账賬传傳" +
            "学學进進标標邮郵输輸长長拦攔护護册冊浏瀏断斷从從继繼头頭说說爱愛电電单單调調构構闭閉识識别別络絡响響" +
            "图圖尝嘗准準队隊该該间間桥橋连連达達实實错錯误誤户戶节節获獲于於没沒结結盖蓋适適签簽资資称稱际際显顯" +
            "这這预預隐隱处處压壓项項经經变變协協议議记記横橫创創参參仅僅昵暱带帶脚腳范範围圍缩縮两兩机機余餘块塊" +
            "软軟换換现現绍紹帮幫决決联聯纯純净淨独獨属屬划劃体體积積鸿鴻写寫话話询詢转轉简簡对對总總损損坏壞购購" +
            "买買评評论論况況赞贊额額环環扫掃厂廠双雙补補条條击擊强強较較优優风風险險冲衝旧舊区區还還蓝藍腾騰讯訊" +
            "国國"
        val HANT_RULES = PAIRS.chunked(2).joinToString("") { "${it[0]} > ${it[1]};" }
    }
}
