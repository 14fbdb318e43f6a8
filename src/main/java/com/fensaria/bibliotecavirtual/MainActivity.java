package com.fensaria.bibliotecavirtual;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The launcher activity: it shows the contenido screen.
 */
public class MainActivity extends FragmentActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                // This must run first: it restores any saved fragment, and the check below relies
                // on that to avoid adding a second ContenidoFragment.
                super.onCreate(savedInstanceState);
                // After a restart the fragment manager brings the fragment back by itself.
                if (savedInstanceState == null)
                        getSupportFragmentManager().beginTransaction()
                                        .add(android.R.id.content, new ContenidoFragment()).commit();
        }
}
