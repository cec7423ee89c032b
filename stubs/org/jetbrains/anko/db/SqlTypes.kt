// Stand-in for Anko's SQL column types: a small working replacement written for this project.
package org.jetbrains.anko.db

class SqlType(val name: String) {
    operator fun plus(m: SqlType) = SqlType("$name ${m.name}")
    override fun toString() = name
}

val INTEGER = SqlType("INTEGER")
val PRIMARY_KEY = SqlType("PRIMARY KEY")
val AUTOINCREMENT = SqlType("AUTOINCREMENT")
val UNIQUE = SqlType("UNIQUE")
