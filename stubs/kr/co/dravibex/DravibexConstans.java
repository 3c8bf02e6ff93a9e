/*
 * Stand-in for the 3D ad engine's constants (the class name is spelled as the vendored files spell
 * it). Ads are not rebuilt: only the constants and members the vendored Dravibex,
 * AdlibIntersMatchParentDravibex and EngineManager use. No engine file is known.
 */
package kr.co.dravibex;

public final class DravibexConstans {

    private DravibexConstans() {
    }

    public enum MenuState { CLOSE_ONLY, DISABLE }

    public enum DravibexType { BANNER, FLOATING, HOME_SECTION, INTERSTITIAL, INTERSTITIAL_OLD, INTRO, LOADING, VIRTUAL }

    /** Events of the engine view. No engine runs, so no event carries a value. */
    public enum ContentsEvent {
        LOADING_REQUEST, LOADING_COMPLETE, PLAY_REQUEST, PLAY_COMPLETE, REPLAY,
        FORCE_CLOSE_NO_ENGINE, FORCE_CLOSE_CONTENTS_ERROR, FORCE_CLOSE_ENGINE_ERROR,
        ERROR_DLL_1, ERROR_DLL_2, ERROR_DLL_3, ERROR_DLL_4, ERROR_DLL_9, ERROR_UNSUPPORTED_OPENGL,
        CONTENTS_ACTION, CONTENTS_CLOSE, CONTENTS_EXPAND_START, CONTENTS_EXPAND_COMPLETE, CLOSE_BUTTON,
        GYRO_START, GYRO_STOP, GYRO_ERROR, MIC_START, MIC_STOP, MIC_ERROR, VR_START, VR_STOP, VR_ERROR;

        public String getValue() {
            return null;
        }

        public int getCode() {
            return ordinal();
        }
    }

    public enum AdEvent { FORCED_CLOSE, CLICKED, CLEARED, CLOSED }

    public enum AdStatus { TERMINATED, STARTED, FINISHED }

    public enum FloatingAlign { LEFT }

    public enum VRAlign {
        DEFAULT;

        public String getValue() {
            return name();
        }
    }

    public static final class EngineFile {

        private EngineFile() {
        }

        public static boolean isContains(String fileName) {
            return false;
        }

        public static long getFileSize(String fileName) {
            return 0L;
        }
    }
}
