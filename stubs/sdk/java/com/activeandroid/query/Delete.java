// Stand-in for ActiveAndroid's Delete (not served on Maven Central): written from the app's calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a delete: new Delete().from(Model class)[.where(..)].execute(). */
public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
