/*
 * An IOException that wraps a cause, reusing its message or a fixed fallback text when that
 * message is null.
 */
package app.download;

import java.io.IOException;

public final class IntegrityException extends IOException {
    public IntegrityException(Throwable cause) {
        super(cause.getMessage() == null ? "MoguDrive 文件完整性校验失败" : cause.getMessage(), cause);
    }
}
