package lt.quabetor.android.korstogsbyen_kalundborg;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
