/*
 * Clears two static caches that library classes keep across Robolectric tests, using reflection on
 * their private fields. Tests call reset before they write preferences or open screens, so that
 * both caches are rebuilt from the current test's Application.
 */
package com.lorvera.sharpmony;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Library statics that outlive a Robolectric test, while each test has its own Application and
 * folders: lifecycle 2.2's AndroidViewModelFactory keeps the Application it was first made with
 * (so ViewModels read an earlier test's preferences), and FileProvider keeps the roots it first read
 * (so a file in this test's cache is "outside" them).
 */
public final class LibraryStatics {

    private LibraryStatics() {
    }

    public static void reset() throws ReflectiveOperationException {
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // Setting the static field to null makes the factory build a new instance the next time it
        // is asked, now bound to this Application.
        factory.set(null, null);
        // The cached map is emptied in place rather than replaced, so roots are read again from
        // this test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
