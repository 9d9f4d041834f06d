/*
 * Holds a shared AppDatabaseHelper; setInstance must run before instance is read.
 */
package app.db

object AppDatabaseHolder {

    private lateinit var appDatabase: AppDatabaseHelper

    fun setInstance(database: AppDatabaseHelper) {
        this.appDatabase = database
    }

    val instance: AppDatabaseHelper get() = appDatabase

}
