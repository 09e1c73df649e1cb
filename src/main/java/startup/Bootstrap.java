package startup;

import com.jaltebex.freecell.GameActivity;

/**
 * Start-up step that GameActivity.initServices runs before it registers its services.
 */
public class Bootstrap {

    /**
     * Nothing has to be prepared before the services are registered, so this does no work.
     */
    public static void init(GameActivity activity) {
    }
}
