package app.download;

public final class NoOpDisposable implements L.H_2 {
    public final int index;

    public NoOpDisposable(int i) {
        this.index = i;
    }

    /**
     * Returns without any effect for every index value.
     */
    @Override
    public void a() {
        switch (index) {
            case 0:
                return;
            default:
                return;
        }
    }

    private void release() {}

    private void reset() {}
}
