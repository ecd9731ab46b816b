import org.junit.After;
import org.junit.Before;

/**
 * Starts llttorch in the phone before each test and ends it after, so each test has a fresh
 * MIDlet.
 */
abstract class PhoneTest
{
    protected Phone phone;

    @Before
    public void start() throws Exception
    {
        phone = Phone.start();
    }

    @After
    public void stop()
    {
        // Ends this test's MIDlet, if it still runs, before the next start.
        phone.stop();
    }
}
