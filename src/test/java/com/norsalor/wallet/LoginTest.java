package com.norsalor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.norsalor.wallet.Objects.User;

import org.junit.Test;

public class LoginTest extends WalletTestBase {

    @Test
    public void loginStoresEverySectionAndOpensMain() throws Exception {
        Intent next = logIn(EMAIL, PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        User user = User.findById(User.class, 1L);
        assertNotNull(user);
        assertEquals(PASSWORD, user.getPassword());
        assertEquals("88001234", user.getLoyalty_barcode());
    }
}
