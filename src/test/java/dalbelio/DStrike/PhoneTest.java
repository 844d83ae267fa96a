package dalbelio.DStrike;

import org.junit.After;
import org.junit.BeforeClass;

/** Tests that share one phone: each starts and ends on the menu. */
public abstract class PhoneTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @After
    public void backToMenu() throws Exception {
        Phone.toMenu();
    }
}
