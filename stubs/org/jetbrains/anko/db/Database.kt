// Stand-in for Anko's SQLite helpers: a small working replacement written for this project.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

private fun quote(name: String) = "\"" + name.replace("\"", "\"\"") + "\""

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean, vararg columns: Pair<String, SqlType>) {
    val cols = columns.joinToString(", ") { quote(it.first) + " " + it.second.name }
    execSQL("CREATE TABLE ${if (ifNotExists) "IF NOT EXISTS " else ""}${quote(tableName)} ($cols)")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean) =
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}${quote(tableName)}")

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, toContentValues(values))

fun SQLiteDatabase.select(tableName: String) = SelectQueryBuilder(this, tableName)

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) = UpdateQueryBuilder(this, tableName, values)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val table: String) {
    private var where: Where? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder = apply { where = Where(select, args) }

    fun <T> exec(f: Cursor.() -> T): T = db.query(table, null, where?.sql, where?.args, null, null, null).use { it.f() }
}

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val table: String, private val values: Array<out Pair<String, Any?>>) {
    private var where: Where? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): UpdateQueryBuilder = apply { where = Where(select, args) }

    fun exec(): Int = db.update(table, toContentValues(values), where?.sql, where?.args)
}

/** A where clause whose `{name}` placeholders become `?`, their values bound in order as selection args. */
private class Where(select: String, pairs: Array<out Pair<String, Any>>) {
    val args: Array<String>
    val sql: String

    init {
        val values = pairs.toMap()
        val bound = ArrayList<String>()
        // Unlike Anko, which writes each value into the SQL text itself, this stub turns each
        // placeholder into ? and binds the value as a string selection arg. A placeholder with no
        // value throws IllegalArgumentException here, where Anko throws IllegalStateException.
        sql = Regex("\\{([^}]+)\\}").replace(select) { m ->
            val v = values[m.groupValues[1]] ?: throw IllegalArgumentException("No value for ${m.value}")
            bound.add(if (v is Boolean) (if (v) "1" else "0") else v.toString())
            "?"
        }
        args = bound.toTypedArray()
    }
}

private fun toContentValues(values: Array<out Pair<String, Any?>>) = ContentValues().apply {
    for ((k, v) in values) when (v) {
        null -> putNull(k)
        is Boolean -> put(k, v)
        is Byte -> put(k, v)
        is ByteArray -> put(k, v)
        is Double -> put(k, v)
        is Float -> put(k, v)
        is Int -> put(k, v)
        is Long -> put(k, v)
        is Short -> put(k, v)
        is String -> put(k, v)
        else -> throw IllegalArgumentException("Unsupported value type for $k: ${v.javaClass}")
    }
}
