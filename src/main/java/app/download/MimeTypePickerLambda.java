package app.download;

/**
 * Opens the captured picker launcher with the MIME types for the selected kind
 * of file.
 */
public final class MimeTypePickerLambda implements s2.Function0 {
    public final int variant;
    public final c.h_2 launcher;

    public MimeTypePickerLambda(c.h_2 launcher, int variant) {
        this.variant = variant;
        this.launcher = launcher;
    }

    @Override
    public final Object invoke() {
        String[] mimeTypes;
        c.h_2 launcher;
        switch (this.variant) {
            case 0:
                // application/octet-stream is in each list so files reported without a specific
                // type can still be picked.
                mimeTypes = new String[]{"application/zip", "application/vnd.com.example.renpy-backup+zip", "application/x-zip-compressed", "application/octet-stream"};
                launcher = this.launcher;
                launcher.G0(mimeTypes);
                return f2.Unit.INSTANCE;
            case 1:
                mimeTypes = new String[]{"application/vnd.com.example.renpy-save", "application/octet-stream"};
                launcher = this.launcher;
                launcher.G0(mimeTypes);
                return f2.Unit.INSTANCE;
            default:
                // Any variant other than 0 and 1 passes one wildcard string instead of an array.
                launcher = this.launcher;
                launcher.G0("image/*");
                return f2.Unit.INSTANCE;
        }
    }
}
