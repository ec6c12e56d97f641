/*
 * Implements CacheDao over Room's SQLite connection API: each method prepares a statement, binds
 * arguments from index 1, steps it and closes it in a finally block. get runs through
 * performSuspending as a read-only call without a transaction, while the three writes run writable
 * inside one. put goes through an upsert adapter built once in init, and get maps at most one row
 * back into a CacheEntity.
 */
package app.callatra.android.core.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
class CacheDao_Impl(
  __db: RoomDatabase,
) : CacheDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfCacheEntity: EntityUpsertAdapter<CacheEntity>
  init {
    this.__db = __db
    // The upsert adapter tries the INSERT first and falls back to the UPDATE when the primary key
    // already exists, so put does not fail on a repeated key.
    this.__upsertAdapterOfCacheEntity = EntityUpsertAdapter<CacheEntity>(object : EntityInsertAdapter<CacheEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `cache` (`key`,`json`,`fetchedAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CacheEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.json)
        statement.bindLong(3, entity.fetchedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CacheEntity>() {
      protected override fun createQuery(): String = "UPDATE `cache` SET `key` = ?,`json` = ?,`fetchedAt` = ? WHERE `key` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CacheEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.json)
        statement.bindLong(3, entity.fetchedAt)
        // The fourth parameter binds the key again for WHERE, so the row updated is the one
        // holding the entity's own key.
        statement.bindText(4, entity.key)
      }
    })
  }

  public override suspend fun put(e: CacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfCacheEntity.upsert(_connection, e)
  }

  public override suspend fun get(key: String): CacheEntity? {
    val _sql: String = "select * from cache where `key` = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfJson: Int = getColumnIndexOrThrow(_stmt, "json")
        val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetchedAt")
        // Only the first row is read, and key is the primary key, so at most one row can match; no
        // matching row yields null.
        val _result: CacheEntity?
        if (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpJson: String
          _tmpJson = _stmt.getText(_columnIndexOfJson)
          val _tmpFetchedAt: Long
          _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
          _result = CacheEntity(_tmpKey,_tmpJson,_tmpFetchedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(key: String): Unit {
    val _sql: String = "delete from cache where `key` = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, key)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun trimChainPages(keep: Int): Unit {
    // keep binds to LIMIT: with 12 paging rows and keep 10, the 2 oldest by fetchedAt are deleted;
    // a negative keep means no limit in SQLite, so nothing is deleted.
    val _sql: String = "delete from cache where `key` like 'chain_page:%' and `key` not in (select `key` from cache where `key` like 'chain_page:%' order by fetchedAt desc limit ?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, keep.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column is plain text or a long, which needs no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
