package com.callarix.model;

import static org.junit.Assert.assertEquals;

import android.content.CursorLoader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.activeandroid.content.ContentProvider;
import com.callarix.pb.SollanorProto;
import com.callarix.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The local store the lists read: models saved by the app come back through the provider's URI to a CursorLoader. */
public class GiftStoreTest extends AppTestBase {

    @Test
    public void savedGiftsReachTheLoaderAndChangesAreNotified() throws Exception {
        for (long id = 1; id <= 2; id++) {
            UserGift.convertFromPb(7, SollanorProto.UserGift.newBuilder().setGiftId(id).setParvalue(500)
                    .setDesc("满100减5").setStatus(1).build()).save();
        }
        UserGift.convertFromPb(8, SollanorProto.UserGift.newBuilder().setGiftId(3).build()).save();

        CursorLoader loader = new CursorLoader(RuntimeEnvironment.getApplication(),
                ContentProvider.createUri(UserGift.class, null), null, UserGift.COL_USER_ID + "=?",
                new String[] {"7"}, null);
        Cursor cursor = loader.loadInBackground();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("满100减5", cursor.getString(cursor.getColumnIndex(UserGift.COL_DESC)));

        final boolean[] changed = new boolean[1];
        cursor.registerContentObserver(new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        UserGift.deleteGiftById(1);
        UserGift.notifyChange();
        waitFor("the change notification", () -> changed[0]);
        assertEquals(1, loader.loadInBackground().getCount());
        assertEquals(1, UserGift.loadGiftsByUserId(7).size());
    }
}
