package ir.zenvodor.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import ir.zenvodor.app.Activity.MainActivity;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void pickCategoryAndSubmit() {
        MainActivity screen = start(MainActivity.class);
        Spinner categories = screen.findViewById(R.id.spinner1);
        Spinner services = screen.findViewById(R.id.spinner2);
        waitFor(() -> services.getVisibility() == View.VISIBLE);
        assertEquals("فالوور", categories.getSelectedItem());
        assertEquals("۱۰۰۰ فالوور", services.getSelectedItem());

        categories.setSelection(1);
        waitFor(() -> "۵۰۰ لایک".equals(services.getSelectedItem()));
        click(screen, R.id.btnSubmit);
        pressOk("لینک یا نام کاربری اینستاگرام را وارد کنید");

        type(screen, R.id.edt_link, "someone");
        click(screen, R.id.btnSubmit);
        pressOk("سفارش ۵۰۰ لایک ثبت شد. مبلغ : 8000 تومان");
    }
}
