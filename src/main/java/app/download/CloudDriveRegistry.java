/*
 * Builds a table of known file-hosting and cloud-drive services once, when the class is
 * initialized. Each element of drives is a Pair whose first value is a display name and whose
 * second is a list of host names belonging to that service. There are 49 pairs. Twelve are written
 * straight into the array, and the other thirty-seven are built as locals first and stored
 * afterwards. The list order is the array slot order, so any consumer that walks drives sees the
 * services in slot order 0 to 48.
 */
package app.download;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class CloudDriveRegistry {
    // Known cloud drive services, each paired with the host names it uses.
    public static final List drives;

    static {
        // The length of 49 must match the highest slot written below plus one. Adding a service
        // means raising this size and assigning the new slot, otherwise a null slot ends up inside
        // drives or the store throws ArrayIndexOutOfBoundsException.
        Pair[] entries = new Pair[49];
        // Slots 0 to 11 are filled directly as each Pair is made. Host lists mix bare domains and
        // subdomains, so a service can be listed both by its root domain and by specific hosts.
        List baiduHosts = CollectionsKt.listOf(new String[]{"pan.baidu.com", "yun.baidu.com", "pcs.baidu.com"});
        entries[0] = new Pair("百度网盘", baiduHosts);
        List alipanHosts = CollectionsKt.listOf(new String[]{"alipan.com", "aliyundrive.com"});
        entries[1] = new Pair("阿里云盘", alipanHosts);
        List quarkHosts = CollectionsKt.listOf(new String[]{"pan.quark.cn", "drive.quark.cn"});
        entries[2] = new Pair("夸克网盘", quarkHosts);
        List pan123Hosts = CollectionsKt.listOf(new String[]{"123pan.com", "123pan.cn", "123684.com"});
        entries[3] = new Pair("123云盘", pan123Hosts);
        // The longest host list, with 19 entries, covers many sibling domains that differ only in
        // a letter or the top-level domain. All of them map to the one display name.
        List lanzouHosts = CollectionsKt.listOf(new String[]{"lanzou.com", "lanzou.cn", "lanzou.net", "lanzoui.com", "lanzouj.com", "lanzoux.com", "lanzoub.com", "lanzouw.com", "lanzous.com", "lanzouq.com", "lanzouv.com", "lanzouy.com", "lanzoue.com", "lanzouh.com", "lanzouk.com", "lanzoul.com", "lanzouo.com", "lanzoup.com", "lanzouu.com"});
        entries[4] = new Pair("蓝奏云", lanzouHosts);
        List pan115Hosts = CollectionsKt.listOf(new String[]{"115.com", "115cdn.com"});
        entries[5] = new Pair("115网盘", pan115Hosts);
        List weiyunHosts = CollectionsKt.listOf(new String[]{"weiyun.com", "weiyun.qq.com"});
        entries[6] = new Pair("腾讯微云", weiyunHosts);
        List xunleiHosts = CollectionsKt.listOf(new String[]{"pan.xunlei.com", "drive.xunlei.com"});
        entries[7] = new Pair("迅雷云盘", xunleiHosts);
        // A service with a single host uses the one-argument listOf, which yields a one-element
        // list. Services with several hosts pass a String array instead.
        List tianyiHosts = CollectionsKt.listOf("cloud.189.cn");
        entries[8] = new Pair("天翼云盘", tianyiHosts);
        List mobileCloudHosts = CollectionsKt.listOf(new String[]{"yun.139.com", "caiyun.139.com"});
        entries[9] = new Pair("中国移动云盘", mobileCloudHosts);
        List unicomHosts = CollectionsKt.listOf("pan.wo.cn");
        entries[10] = new Pair("联通云盘", unicomHosts);
        List yunpan360Hosts = CollectionsKt.listOf("yunpan.360.cn");
        entries[11] = new Pair("360安全云盘", yunpan360Hosts);
        // From here to slot 48, each Pair is held in a local and stored later in the run of
        // assignments that starts at slot 12. The assignment order repeats this declaration order,
        // so the two must be kept in step when entries are added or moved.
        List ucHosts = CollectionsKt.listOf("drive.uc.cn");
        Pair ucDrive = new Pair("UC网盘", ucHosts);
        List cowTransferHosts = CollectionsKt.listOf("cowtransfer.com");
        Pair cowTransfer = new Pair("奶牛快传", cowTransferHosts);
        List wenshushuHosts = CollectionsKt.listOf("wenshushu.cn");
        Pair wenshushu = new Pair("文叔叔", wenshushuHosts);
        List ctfileHosts = CollectionsKt.listOf("ctfile.com");
        Pair ctfile = new Pair("城通网盘", ctfileHosts);
        List pikPakHosts = CollectionsKt.listOf(new String[]{"mypikpak.com", "pikpak.me"});
        Pair pikPak = new Pair("PikPak", pikPakHosts);
        List teraBoxHosts = CollectionsKt.listOf(new String[]{"terabox.com", "teraboxapp.com", "1024tera.com", "teraboxlink.com"});
        Pair teraBox = new Pair("TeraBox", teraBoxHosts);
        List pixeldrainHosts = CollectionsKt.listOf("pixeldrain.com");
        Pair pixeldrain = new Pair("Pixeldrain", pixeldrainHosts);
        List googleDriveHosts = CollectionsKt.listOf(new String[]{"drive.google.com", "drive.usercontent.google.com"});
        Pair googleDrive = new Pair("Google Drive", googleDriveHosts);
        List dropboxHosts = CollectionsKt.listOf(new String[]{"dropbox.com", "dropboxusercontent.com", "dropboxapi.com", "db.tt"});
        Pair dropbox = new Pair("Dropbox", dropboxHosts);
        List oneDriveHosts = CollectionsKt.listOf(new String[]{"onedrive.com", "onedrive.live.com", "1drv.ms", "1drv.com"});
        Pair oneDrive = new Pair("OneDrive", oneDriveHosts);
        List sharePointHosts = CollectionsKt.listOf("sharepoint.com");
        Pair sharePoint = new Pair("SharePoint", sharePointHosts);
        List megaHosts = CollectionsKt.listOf(new String[]{"mega.nz", "mega.io", "mega.co.nz"});
        Pair mega = new Pair("MEGA", megaHosts);
        List mediaFireHosts = CollectionsKt.listOf("mediafire.com");
        Pair mediaFire = new Pair("MediaFire", mediaFireHosts);
        List gofileHosts = CollectionsKt.listOf("gofile.io");
        Pair gofile = new Pair("Gofile", gofileHosts);
        // "box.com" is a plain string suffix of "dropbox.com". The Dropbox entry sits in slot 20,
        // ahead of this one in slot 26, so a consumer that tests host suffixes in list order meets
        // Dropbox first for that host.
        List boxHosts = CollectionsKt.listOf(new String[]{"box.com", "box.net", "boxcloud.com"});
        Pair box = new Pair("Box", boxHosts);
        List pCloudHosts = CollectionsKt.listOf(new String[]{"pcloud.com", "pcloud.link"});
        Pair pCloud = new Pair("PCloud", pCloudHosts);
        List protonDriveHosts = CollectionsKt.listOf(new String[]{"drive.proton.me", "drive.protonmail.com"});
        Pair protonDrive = new Pair("Proton Drive", protonDriveHosts);
        List iCloudHosts = CollectionsKt.listOf("icloud.com");
        Pair iCloud = new Pair("ICloud Drive", iCloudHosts);
        List weTransferHosts = CollectionsKt.listOf(new String[]{"wetransfer.com", "we.tl"});
        Pair weTransfer = new Pair("WeTransfer", weTransferHosts);
        List swissTransferHosts = CollectionsKt.listOf("swisstransfer.com");
        Pair swissTransfer = new Pair("SwissTransfer", swissTransferHosts);
        List transferNowHosts = CollectionsKt.listOf("transfernow.net");
        Pair transferNow = new Pair("TransferNow", transferNowHosts);
        List sendAnywhereHosts = CollectionsKt.listOf(new String[]{"send-anywhere.com", "sendanywhe.re"});
        Pair sendAnywhere = new Pair("Send Anywhere", sendAnywhereHosts);
        List filemailHosts = CollectionsKt.listOf("filemail.com");
        Pair filemail = new Pair("Filemail", filemailHosts);
        List fourSharedHosts = CollectionsKt.listOf("4shared.com");
        Pair fourShared = new Pair("4shared", fourSharedHosts);
        List catboxHosts = CollectionsKt.listOf("catbox.moe");
        Pair catbox = new Pair("Catbox", catboxHosts);
        List krakenfilesHosts = CollectionsKt.listOf("krakenfiles.com");
        Pair krakenfiles = new Pair("Krakenfiles", krakenfilesHosts);
        List syncHosts = CollectionsKt.listOf("sync.com");
        Pair sync = new Pair("Sync", syncHosts);
        List yandexDiskHosts = CollectionsKt.listOf(new String[]{"disk.yandex.com", "disk.yandex.ru", "yadi.sk"});
        Pair yandexDisk = new Pair("Yandex Disk", yandexDiskHosts);
        List mailRuCloudHosts = CollectionsKt.listOf("cloud.mail.ru");
        Pair mailRuCloud = new Pair("Mail.ru Cloud", mailRuCloudHosts);
        List koofrHosts = CollectionsKt.listOf("koofr.eu");
        Pair koofr = new Pair("Koofr", koofrHosts);
        List buzzheavierHosts = CollectionsKt.listOf("buzzheavier.com");
        Pair buzzheavier = new Pair("Buzzheavier", buzzheavierHosts);
        List oneFichierHosts = CollectionsKt.listOf("1fichier.com");
        Pair oneFichier = new Pair("1Fichier", oneFichierHosts);
        List rapidgatorHosts = CollectionsKt.listOf("rapidgator.net");
        Pair rapidgator = new Pair("Rapidgator", rapidgatorHosts);
        List katfileHosts = CollectionsKt.listOf("katfile.com");
        Pair katfile = new Pair("Katfile", katfileHosts);
        List filejokerHosts = CollectionsKt.listOf("filejoker.net");
        Pair filejoker = new Pair("Filejoker", filejokerHosts);
        List workuploadHosts = CollectionsKt.listOf("workupload.com");
        Pair workupload = new Pair("Workupload", workuploadHosts);
        List uploadEeHosts = CollectionsKt.listOf("upload.ee");
        Pair uploadEe = new Pair("Upload.ee", uploadEeHosts);
        // Each slot index is the service's position in drives. Slots 12 to 48 receive the locals
        // in the order they were declared above.
        entries[12] = ucDrive;
        entries[13] = cowTransfer;
        entries[14] = wenshushu;
        entries[15] = ctfile;
        entries[16] = pikPak;
        entries[17] = teraBox;
        entries[18] = pixeldrain;
        entries[19] = googleDrive;
        entries[20] = dropbox;
        entries[21] = oneDrive;
        entries[22] = sharePoint;
        entries[23] = mega;
        entries[24] = mediaFire;
        entries[25] = gofile;
        entries[26] = box;
        entries[27] = pCloud;
        entries[28] = protonDrive;
        entries[29] = iCloud;
        entries[30] = weTransfer;
        entries[31] = swissTransfer;
        entries[32] = transferNow;
        entries[33] = sendAnywhere;
        entries[34] = filemail;
        entries[35] = fourShared;
        entries[36] = catbox;
        entries[37] = krakenfiles;
        entries[38] = sync;
        entries[39] = yandexDisk;
        entries[40] = mailRuCloud;
        entries[41] = koofr;
        entries[42] = buzzheavier;
        entries[43] = oneFichier;
        entries[44] = rapidgator;
        entries[45] = katfile;
        entries[46] = filejoker;
        entries[47] = workupload;
        entries[48] = uploadEe;
        // Wraps the whole array, all 49 pairs in slot order, as the List exposed through drives.
        // It runs inside the static initializer, so drives is set before any other code can read
        // it.
        drives = CollectionsKt.listOf(entries);
    }
}
