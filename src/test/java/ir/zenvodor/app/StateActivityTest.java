package ir.zenvodor.app;

import ir.zenvodor.app.Activity.StateActivity;

import org.junit.Test;

public class StateActivityTest extends AppTest {

    @Test
    public void orderStateByTrackingCode() throws Exception {
        signIn();
        credit(30000);
        String tracking = order(true);
        StateActivity screen = start(StateActivity.class);

        type(screen, R.id.edt_state, tracking);
        click(screen, R.id.btnState);
        pressOk(" وضعیت : در صف انجام\n باقیمانده : 1000");

        type(screen, R.id.edt_state, "1");
        click(screen, R.id.btnState);
        pressOk("سفارشی با این کد پیگیری یافت نشد");
    }
}
