/*
 * Asks a game's save-manager content provider for its bridge status and returns the answer as a
 * SaveBridgeInfo. Before the call it checks, in order, that the target package starts with
 * "com.example.", that it shares this app's signing certificates, and that SaveManager finds the
 * provider; each failed check throws a different exception. The provider is reached at authority
 * "<package>.mssavemanager" through ContentResolver.call with method "get_bridge_info". The
 * package name and authority in the reply must both match the target, or the result is rejected.
 */
package app.api;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;

import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class BridgeInfoLoader extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String packageName;
   public final Context context;

   /**
    * The argument order is context, then completion, then package name, and create must follow the
    * same order when it copies the instance.
    */
   public BridgeInfoLoader(Context context, Continuation completion, String packageName) {
      super(2, completion);
      this.packageName = packageName;
      this.context = context;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      String packageName = this.packageName;
      return new BridgeInfoLoader(this.context, completion, packageName);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((BridgeInfoLoader) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      String empty = "";
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      String packageName = this.packageName;
      // The prefix test is case-sensitive, so "Com.Example.game" is rejected.
      if (!StringsKt.startsWith(packageName, "com.example.", false)) {
         throw new IllegalArgumentException("当前 APK 包名不符合存档管理协议");
      }
      Context context = this.context;
      // checkSignatures returns 0 (PackageManager.SIGNATURE_MATCH) only when both packages have
      // matching signatures; any other result, including the code for an unknown package, throws
      // SecurityException.
      if (context.getPackageManager().checkSignatures(context.getPackageName(), packageName) != 0) {
         throw new SecurityException("管理器与游戏签名不一致，无法授权");
      }
      SaveManager saveManager = SaveManager.INSTANCE;
      if (!SaveManager.hasSaveManagerProvider(context, packageName)) {
         throw new IllegalStateException("游戏存档 Provider 缺失，当前 APK 打包不完整，请重新打包安装");
      }

      Set capabilities;
      BaseBundle bundle;
      try {
         ContentResolver contentResolver = context.getContentResolver();
         Uri uri = Uri.parse("content://" + packageName.concat(".mssavemanager"));
         capabilities = null;
         bundle = contentResolver.call(uri, "get_bridge_info", null, null);
      } catch (IllegalArgumentException exception) {
         String errorMessage = exception.getMessage();
         // The provider is only reachable while the game process is running
         if (StringsKt.contains(errorMessage != null ? errorMessage : empty, "Unknown authority", true)) {
            throw new IllegalStateException("游戏当前不在线。请先启动游戏进入主界面，可保持前台或切到后台，然后返回重试。", exception);
         }

         throw exception;
      }

      if (bundle == null) {
         throw new IllegalStateException("游戏没有返回存档桥接信息");
      }
      // A missing key never fails the read: strings default to empty, numeric versions to -1 and
      // flags to false, so -1 means the game reported no value for that field.
      String returnedPackage = bundle.getString("package_name");
      if (returnedPackage == null) {
         returnedPackage = "";
      }

      String authority = bundle.getString("authority");
      if (authority == null) {
         authority = "";
      }

      String statusValue = bundle.getString("status");
      String status = statusValue == null ? "" : statusValue;
      String messageValue = bundle.getString("message");
      String message = messageValue == null ? "" : messageValue;
      int protocolVersion = bundle.getInt("protocol_version", -1);
      int rpyProtocolVersion = bundle.getInt("rpy_protocol_version", -1);
      boolean rpyRegistered = bundle.getBoolean("rpy_registered", false);
      long registeredApkVersion = bundle.getLong("registered_apk_version", -1L);
      long currentApkVersion = bundle.getLong("current_apk_version", -1L);
      boolean saveDirectoryReady = bundle.getBoolean("save_directory_ready", false);
      boolean gameForeground = bundle.getBoolean("game_foreground", false);
      boolean gameActivityAlive = bundle.getBoolean("game_activity_alive", false);
      String gameStateValue = bundle.getString("game_state");
      String gameState = gameStateValue == null ? "" : gameStateValue;
      String gameNameValue = bundle.getString("game_name");
      String gameName = gameNameValue == null ? "" : gameNameValue;
      String gameVersionValue = bundle.getString("game_version");
      String gameVersion = gameVersionValue == null ? "" : gameVersionValue;
      String renpyVersionValue = bundle.getString("renpy_version");
      String renpyVersion = renpyVersionValue == null ? "" : renpyVersionValue;
      String[] capabilityArray = bundle.getStringArray("capabilities");
      if (capabilityArray != null) {
         capabilities = ArraysKt.toSet(capabilityArray);
      }
      // The capability array becomes a set, so duplicate entries collapse to one; an absent array
      // gives an empty set.
      Set capabilitySet = capabilities == null ? SetsKt.emptySet() : capabilities;
      // The info object is built before the identity checks, so a reply for the wrong package is
      // thrown away even when every field read successfully.
      SaveBridgeInfo info = new SaveBridgeInfo(returnedPackage, authority, status, message, protocolVersion, rpyProtocolVersion, rpyRegistered, registeredApkVersion, currentApkVersion, saveDirectoryReady, gameForeground, gameActivityAlive, gameState, gameName, gameVersion, renpyVersion, capabilitySet);
      if (!returnedPackage.equals(packageName)) {
         throw new IllegalStateException("游戏返回的包名与目标不一致");
      }
      // The authority must be exactly the target package followed by ".mssavemanager", the same
      // authority used in the URI for the call.
      if (!authority.equals(packageName.concat(".mssavemanager"))) {
         throw new IllegalStateException("游戏返回的 authority 与目标不一致");
      }
      return info;
   }
}
