// Stand-in for Firebase Remote Config's settings (obfuscated name w0.m_2 with its builder b_2;
// firebase-config is served only as an AAR).
package w0;

public class m_2 {
    private m_2() {
    }

    public static class b_2 {
        // minimum fetch interval in seconds
        public b_2 d(long seconds) {
            return this;
        }

        // build
        public m_2 c() {
            return new m_2();
        }
    }
}
