package com.ralrafen.swayed;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.ralrafen.swayed.Activity.LoginActivity;
import com.ralrafen.swayed.Activity.MainActivity;
import com.ralrafen.swayed.Activity.SplitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTestBase {

    @Test
    public void newDriverSeesLoginAndRegister() throws Exception {
        SplitActivity split = Robolectric.buildActivity(SplitActivity.class).setup().get();
        assertEquals("Login", ((Button) split.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("Register", ((Button) split.findViewById(R.id.btn_register)).getText().toString());
        click(split, R.id.btn_login);
        next(LoginActivity.class);
    }

    @Test
    public void storedDriverGoesHome() throws Exception {
        login(966, "0501234567", "ahmed123");
        Robolectric.buildActivity(SplitActivity.class).setup();
        next(MainActivity.class);
    }
}
