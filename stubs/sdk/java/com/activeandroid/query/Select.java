// Stand-in for ActiveAndroid's Select (not served on Maven Central): written from the app's calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a query: new Select().from(Model class)... */
public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
