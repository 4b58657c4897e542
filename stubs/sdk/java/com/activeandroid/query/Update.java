// Stand-in for ActiveAndroid's Update (not served on Maven Central): written from the app's calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of an update: new Update(Model class).set(..).where(..).execute(). */
public final class Update {

    private final Class<? extends Model> mType;

    public Update(Class<? extends Model> table) {
        mType = table;
    }

    /** set is the SET clause as written (e.g. "a=?, b=?"); args bind its placeholders. */
    public Set set(String set) {
        return new Set(mType, set, new Object[0]);
    }

    public Set set(String set, Object... args) {
        return new Set(mType, set, args);
    }
}
