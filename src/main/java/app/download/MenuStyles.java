/*
 * Holds seven shared T.a_2 instances, each built once at class load from a fixed int, one
 * ButtonLambdas member and false. The class is abstract and declares only static fields, so it is
 * never instantiated.
 */
package app.download;

public abstract class MenuStyles {

    /**
     * Go by the wrapped ButtonLambdas member, not the colour-style field name: ColorPrimary wraps
     * installSourceSettings.
     */
    public static final T.a_2 ColorPrimary = new T.a_2(1206614540, ButtonLambdas.installSourceSettings, false);

    public static final T.a_2 ColorSecondary = new T.a_2(1912679605, ButtonLambdas.systemSecuritySettings, false);

    public static final T.a_2 ColorSurface = new T.a_2(-89631724, ButtonLambdas.appSystemInfo, false);

    public static final T.a_2 ColorBackground = new T.a_2(-671179743, ButtonLambdas.recheck, false);

    public static final T.a_2 ColorError = new T.a_2(1238637962, ButtonLambdas.vendorStatement, false);

    public static final T.a_2 ColorOnPrimary = new T.a_2(-763673367, ButtonLambdas.developerVerificationInfo, false);

    public static final T.a_2 ColorOnSurface = new T.a_2(1528982600, ButtonLambdas.goBack, false);
}
