// Replacement of the app's PHP API, part 1: its in-memory state (seed data, accounts, sessions, favourites, comments, codes, traffic).
package stubs.api

import com.fenrotix.game.data.AccessDto
import com.fenrotix.game.data.CategoryDto
import com.fenrotix.game.data.DownloadDto
import com.fenrotix.game.data.DownloadPreviewDto
import com.fenrotix.game.data.GamePostDto
import com.fenrotix.game.data.GameResourceInfoDto
import com.fenrotix.game.data.TagDto
import com.fenrotix.game.data.UserDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Seed(
  val categories: List<CategoryDto> = emptyList(),
  val tags: List<TagDto> = emptyList(),
  val posts: List<SeedPost> = emptyList(),
  val accounts: List<SeedAccount> = emptyList(),
  val update: SeedUpdate? = null,
  // The one patron the Patreon stand-in signs in, known by email; never a paying one
  @SerialName("patreon_email") val patreonEmail: String = "patron@patreon.test",
)

/** The app's published release, as its update post (`/?id=348`) shows it. */
@Serializable
data class SeedUpdate(
  val version: String,
  val changelog: List<String> = emptyList(),
  val links: List<DownloadDto> = emptyList(),
  val sha256: String = "",
)

@Serializable
class SeedPost(
  val id: Int,
  val title: String,
  val category: Int,
  val tags: List<Int> = emptyList(),
  @SerialName("post_time") val postTime: Long,
  @SerialName("is_top") val isTop: Boolean = false,
  val intro: String = "",
  @SerialName("content_html") val contentHtml: String = "",
  val images: List<String> = emptyList(),
  // Z-BlogPHP levels: 1 admin … 5 ordinary member, 6 guest; a reader needs a level number at most this
  @SerialName("required_level") val requiredLevel: Int = 6,
  val factory: String = "",
  val resource: GameResourceInfoDto? = null,
  val downloads: List<DownloadDto> = emptyList(),
)

@Serializable
class SeedAccount(
  val username: String,
  val password: String,
  val alias: String = "",
  val email: String = "",
  val comments: List<SeedComment> = emptyList(),
)

@Serializable
class SeedComment(@SerialName("post_id") val postId: Int, val content: String, @SerialName("post_time") val postTime: Long)

class Account(
  val id: Int,
  val username: String,
  var password: String,
  var alias: String,
  var email: String,
) {
  var emailVerified = false
  var intro = ""
  var avatar: ByteArray? = null
  var avatarVersion = 0
  // Set only by ApiServer.setPaid (test code): member level and its end, in seconds
  var paidLevel = 5
  var paidUntil = 0L
  // The bound Patreon identity (the patron's email), "" when none
  var patreon = ""
  val favourites = LinkedHashMap<Int, Long>()
}

class Comment(val id: Int, val accountId: Int, val postId: Int, val content: String, val postTime: Long)

class EmailCode(val email: String, val code: String, val purpose: String, val accountId: Int, val expiresAt: Long)

class Lock(var failCount: Int = 0, var lockLevel: Int = 0, var banUntil: Long = 0, var permanent: Boolean = false) {
  fun banned(now: Long) = permanent || banUntil > now
}

class ApiState(val seed: Seed, private val origin: String) {
  val accounts = ArrayList<Account>()
  val sessions = HashMap<String, Pair<Int, Long>>()
  val comments = ArrayList<Comment>()
  val codes = HashMap<String, EmailCode>()
  val lastCodeSent = HashMap<String, Long>()
  val locks = HashMap<String, Lock>()
  // bytes used per account id and day (yyyyMMdd, Asia/Shanghai)
  val traffic = HashMap<Pair<Int, String>, Long>()
  // Patreon stand-in: open OAuth states, one-time bind tokens (to the patron) and login codes (to an account id and OAuth state)
  val oauthStates = HashSet<String>()
  val patreonTokens = HashMap<String, String>()
  val loginCodes = HashMap<String, Pair<Int, String>>()
  private var nextCommentId = 1
  // Tests publish another release here
  var update: SeedUpdate? = seed.update

  init {
    for (s in seed.accounts) {
      val account = addAccount(s.username, s.password, s.alias, s.email)
      for (c in s.comments) comments += Comment(nextCommentId++, account.id, c.postId, c.content, c.postTime)
    }
  }

  fun addAccount(username: String, password: String, alias: String, email: String): Account {
    val account = Account(accounts.size + 1, username, password, alias.ifBlank { username }, email)
    accounts += account
    return account
  }

  fun account(name: String): Account? = accounts.firstOrNull { it.username.equals(name, ignoreCase = true) }

  fun accountByEmail(email: String): Account? = accounts.firstOrNull { email.isNotBlank() && it.email.equals(email, ignoreCase = true) }

  fun level(account: Account?, now: Long): Int = when {
    account == null -> 6
    account.paidUntil > now -> account.paidLevel
    else -> 5
  }

  fun user(account: Account, now: Long): UserDto {
    val level = level(account, now)
    val paid = level < 5
    return UserDto(
      id = account.id,
      name = account.username,
      alias = account.alias,
      staticName = account.username,
      email = account.email,
      emailVerified = account.emailVerified,
      intro = account.intro,
      avatar = if (account.avatar == null) "" else "$origin/avatar/${account.id}.jpg?v=${account.avatarVersion}",
      level = level,
      levelName = levelName(level),
      patreonBound = account.patreon.isNotEmpty(),
      patreonId = account.patreon,
      localMember = account.paidUntil > 0,
      localActive = paid,
      localLevel = if (paid) level else 5,
      localExpireAt = account.paidUntil,
      tierId = if (paid) "local-$level" else "",
      tierName = if (paid) levelName(level) else "",
      expireAt = if (paid) account.paidUntil else 0,
      hasPaidAccess = paid,
    )
  }

  fun post(seedPost: SeedPost, account: Account?, now: Long, detail: Boolean): GamePostDto {
    val allowed = level(account, now) <= seedPost.requiredLevel
    return GamePostDto(
      id = seedPost.id,
      title = seedPost.title,
      url = "$origin/${seedPost.id}",
      cover = seedPost.images.firstOrNull().orEmpty(),
      icon = seedPost.images.firstOrNull().orEmpty(),
      intro = seedPost.intro,
      category = category(seedPost.category),
      tags = tags().filter { it.id in seedPost.tags },
      views = 0,
      comments = comments.count { it.postId == seedPost.id },
      isTop = seedPost.isTop,
      postTime = seedPost.postTime,
      updateTime = seedPost.postTime,
      access = access(seedPost, allowed),
      isFavorite = account?.favourites?.containsKey(seedPost.id) == true,
      contentHtml = if (detail) seedPost.contentHtml else "",
      images = seedPost.images,
      factory = seedPost.factory,
      downloadPreview = DownloadPreviewDto(seedPost.downloads.isNotEmpty(), allowed && seedPost.downloads.isNotEmpty()),
      resourceInfo = seedPost.resource?.copy(enabled = true),
      favId = account?.favourites?.keys?.indexOf(seedPost.id)?.plus(1) ?: 0,
      favTime = account?.favourites?.get(seedPost.id) ?: 0,
    )
  }

  fun access(seedPost: SeedPost, allowed: Boolean) =
    AccessDto(allowed, seedPost.requiredLevel, levelName(seedPost.requiredLevel))

  fun category(id: Int): CategoryDto {
    val c = seed.categories.firstOrNull { it.id == id } ?: return CategoryDto()
    return c.copy(url = "$origin/category-$id", count = seed.posts.count { it.category == id })
  }

  fun categories() = seed.categories.map { category(it.id) }

  fun tags() = seed.tags.map { t -> t.copy(url = "$origin/tags-${t.id}", count = seed.posts.count { t.id in it.tags }) }

  companion object {
    fun levelName(level: Int) = when (level) {
      1 -> "管理员"
      2 -> "网站编辑"
      3 -> "超级会员"
      4 -> "赞助用户"
      5 -> "普通用户"
      else -> "游客"
    }

    // Daily VPN bytes by level, as the traffic panel tells: sponsors 20 GB, super members 50 GB
    fun dailyLimit(level: Int): Long = when {
      level <= 3 -> 50L shl 30
      level == 4 -> 20L shl 30
      else -> 0L
    }
  }
}
