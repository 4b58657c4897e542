// Stand-in for ActiveAndroid's @Column (not served on Maven Central): written from the app's calls.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a Model field to a column. unique/onUniqueConflict make the column unique on its own;
 * uniqueGroups names the groups of columns that are unique together, and onUniqueConflicts gives the
 * action of each group, index for index.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /** SQLite conflict resolution of a unique constraint. */
    enum ConflictAction {
        ABORT, REPLACE
    }

    String name() default "";

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.ABORT;

    String[] uniqueGroups() default {};

    ConflictAction[] onUniqueConflicts() default {};
}
