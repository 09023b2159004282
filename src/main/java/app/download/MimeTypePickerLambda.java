/*
 * Opens the captured activity-result launcher with a MIME filter chosen by variant: 0 for zip
 * archives, 1 for save files, any other value for images. Each invoke launches it once.
 */
package app.download;

import androidx.activity.compose.ManagedActivityResultLauncher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Opens the captured picker launcher with the MIME types for the selected kind
 * of file.
 */
public final class MimeTypePickerLambda implements Function0<Object> {
    public final int variant;
    public final ManagedActivityResultLauncher launcher;

    public MimeTypePickerLambda(ManagedActivityResultLauncher launcher, int variant) {
        this.variant = variant;
        this.launcher = launcher;
    }

    @Override
    public final Object invoke() {
        String[] mimeTypes;
        ManagedActivityResultLauncher launcher;
        // Variants 0 and 1 pass a String array and the default passes a single String, so the
        // launcher's contract must accept the input type of the variant used.
        switch (this.variant) {
            case 0:
                // application/octet-stream appears in both lists, so files whose provider reports
                // only a generic type can still be chosen.
                mimeTypes = new String[]{"application/zip", "application/vnd.com.example.renpy-backup+zip", "application/x-zip-compressed", "application/octet-stream"};
                launcher = this.launcher;
                launcher.launch(mimeTypes);
                return Unit.INSTANCE;
            case 1:
                mimeTypes = new String[]{"application/vnd.com.example.renpy-save", "application/octet-stream"};
                launcher = this.launcher;
                launcher.launch(mimeTypes);
                return Unit.INSTANCE;
            default:
                launcher = this.launcher;
                launcher.launch("image/*");
                return Unit.INSTANCE;
        }
    }
}
