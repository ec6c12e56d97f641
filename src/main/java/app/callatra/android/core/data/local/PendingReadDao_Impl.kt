/*
 * Implements PendingReadDao on a RoomDatabase by preparing and stepping SQLite statements
 * directly. Each method runs inside performSuspending: reads are flagged read-only, and writes run
 * in a transaction. put goes through an upsert adapter built once in init. Reads map columns by
 * name into PendingReadEntity, and every statement is closed in finally, even when stepping
 * throws.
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

@Suppress("ClassName", "RemoveRedundantQualifierName", "UNCHECKED_CAST")
class PendingReadDao_Impl(
  __db: RoomDatabase,
) : PendingReadDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfPendingReadEntity: EntityUpsertAdapter<PendingReadEntity>
  init {
    this.__db = __db
    // EntityUpsertAdapter tries this INSERT first; when the chainId primary key already exists, it
    // falls back to the UPDATE below.
    this.__upsertAdapterOfPendingReadEntity = EntityUpsertAdapter<PendingReadEntity>(object : EntityInsertAdapter<PendingReadEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `pending_reads` (`chainId`,`seq`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PendingReadEntity) {
        statement.bindText(1, entity.chainId)
        statement.bindLong(2, entity.seq)
      }
    }, object : EntityDeleteOrUpdateAdapter<PendingReadEntity>() {
      // chainId is bound as both the new value and the WHERE match, so only seq changes. For
      // example, a stored (c1, 5) upserted with (c1, 3) becomes (c1, 3).
      protected override fun createQuery(): String = "UPDATE `pending_reads` SET `chainId` = ?,`seq` = ? WHERE `chainId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PendingReadEntity) {
        statement.bindText(1, entity.chainId)
        statement.bindLong(2, entity.seq)
        statement.bindText(3, entity.chainId)
      }
    })
  }

  public override suspend fun put(e: PendingReadEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPendingReadEntity.upsert(_connection, e)
  }

  public override suspend fun all(): List<PendingReadEntity> {
    val _sql: String = "select * from pending_reads"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are located by name, so their order in the select * result does not matter; a
        // missing column throws.
        val _columnIndexOfChainId: Int = getColumnIndexOrThrow(_stmt, "chainId")
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _result: MutableList<PendingReadEntity> = mutableListOf()
        // Each row becomes one entity, and an empty table yields an empty list rather than null.
        while (_stmt.step()) {
          val _item: PendingReadEntity
          val _tmpChainId: String
          _tmpChainId = _stmt.getText(_columnIndexOfChainId)
          val _tmpSeq: Long
          _tmpSeq = _stmt.getLong(_columnIndexOfSeq)
          _item = PendingReadEntity(_tmpChainId,_tmpSeq)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun get(chainId: String): PendingReadEntity? {
    val _sql: String = "select * from pending_reads where chainId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, chainId)
        val _columnIndexOfChainId: Int = getColumnIndexOrThrow(_stmt, "chainId")
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _result: PendingReadEntity?
        if (_stmt.step()) {
          val _tmpChainId: String
          _tmpChainId = _stmt.getText(_columnIndexOfChainId)
          val _tmpSeq: Long
          _tmpSeq = _stmt.getLong(_columnIndexOfSeq)
          _result = PendingReadEntity(_tmpChainId,_tmpSeq)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear(chainId: String, seq: Long): Unit {
    val _sql: String = "delete from pending_reads where chainId = ? and seq <= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, chainId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, seq)
        // A stored seq of 7 survives clear(chainId, 5), but a stored seq of 5 is removed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No type converters are listed because both columns are a plain String and Long.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
