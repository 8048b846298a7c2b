package fr.quaderix.iblindtest;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
