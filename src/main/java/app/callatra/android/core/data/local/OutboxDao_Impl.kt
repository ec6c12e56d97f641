package app.callatra.android.core.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class OutboxDao_Impl(
  __db: RoomDatabase,
) : OutboxDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfOutboxEntity: EntityInsertAdapter<OutboxEntity>

  private val __insertAdapterOfOutboxEntity_1: EntityInsertAdapter<OutboxEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfOutboxEntity = object : EntityInsertAdapter<OutboxEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `outbox` (`sendId`,`draftId`,`kind`,`contentJson`,`targetsJson`,`postIdsJson`,`linkChainId`,`mediaId`,`state`,`step`,`progress`,`errorCode`,`retryable`,`attempts`,`tusUrl`,`tusOffset`,`shareUrl`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OutboxEntity) {
        statement.bindText(1, entity.sendId)
        if (entity.draftId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, entity.draftId)
        }
        statement.bindText(3, entity.kind)
        statement.bindText(4, entity.contentJson)
        statement.bindText(5, entity.targetsJson)
        statement.bindText(6, entity.postIdsJson)
        if (entity.linkChainId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, entity.linkChainId)
        }
        if (entity.mediaId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, entity.mediaId)
        }
        statement.bindText(9, entity.state)
        statement.bindText(10, entity.step)
        statement.bindDouble(11, entity.progress.toDouble())
        if (entity.errorCode == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, entity.errorCode)
        }
        val _tmp: Int = if (entity.retryable) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        statement.bindLong(14, entity.attempts.toLong())
        if (entity.tusUrl == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, entity.tusUrl)
        }
        statement.bindLong(16, entity.tusOffset)
        if (entity.shareUrl == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, entity.shareUrl)
        }
        statement.bindLong(18, entity.createdAt)
        statement.bindLong(19, entity.updatedAt)
      }
    }
    this.__insertAdapterOfOutboxEntity_1 = object : EntityInsertAdapter<OutboxEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `outbox` (`sendId`,`draftId`,`kind`,`contentJson`,`targetsJson`,`postIdsJson`,`linkChainId`,`mediaId`,`state`,`step`,`progress`,`errorCode`,`retryable`,`attempts`,`tusUrl`,`tusOffset`,`shareUrl`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OutboxEntity) {
        statement.bindText(1, entity.sendId)
        if (entity.draftId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, entity.draftId)
        }
        statement.bindText(3, entity.kind)
        statement.bindText(4, entity.contentJson)
        statement.bindText(5, entity.targetsJson)
        statement.bindText(6, entity.postIdsJson)
        if (entity.linkChainId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, entity.linkChainId)
        }
        if (entity.mediaId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, entity.mediaId)
        }
        statement.bindText(9, entity.state)
        statement.bindText(10, entity.step)
        statement.bindDouble(11, entity.progress.toDouble())
        if (entity.errorCode == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, entity.errorCode)
        }
        val _tmp: Int = if (entity.retryable) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        statement.bindLong(14, entity.attempts.toLong())
        if (entity.tusUrl == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, entity.tusUrl)
        }
        statement.bindLong(16, entity.tusOffset)
        if (entity.shareUrl == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, entity.shareUrl)
        }
        statement.bindLong(18, entity.createdAt)
        statement.bindLong(19, entity.updatedAt)
      }
    }
  }

  public override suspend fun insert(e: OutboxEntity): Unit = performSuspending(__db, false, true)
      { _connection ->
    __insertAdapterOfOutboxEntity.insert(_connection, e)
  }

  public override suspend fun upsert(e: OutboxEntity): Unit = performSuspending(__db, false, true)
      { _connection ->
    __insertAdapterOfOutboxEntity_1.insert(_connection, e)
  }

  public override suspend fun get(id: String): OutboxEntity? {
    val _sql: String = "select * from outbox where sendId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfSendId: Int = getColumnIndexOrThrow(_stmt, "sendId")
        val _columnIndexOfDraftId: Int = getColumnIndexOrThrow(_stmt, "draftId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
        val _columnIndexOfTargetsJson: Int = getColumnIndexOrThrow(_stmt, "targetsJson")
        val _columnIndexOfPostIdsJson: Int = getColumnIndexOrThrow(_stmt, "postIdsJson")
        val _columnIndexOfLinkChainId: Int = getColumnIndexOrThrow(_stmt, "linkChainId")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfStep: Int = getColumnIndexOrThrow(_stmt, "step")
        val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfRetryable: Int = getColumnIndexOrThrow(_stmt, "retryable")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfTusUrl: Int = getColumnIndexOrThrow(_stmt, "tusUrl")
        val _columnIndexOfTusOffset: Int = getColumnIndexOrThrow(_stmt, "tusOffset")
        val _columnIndexOfShareUrl: Int = getColumnIndexOrThrow(_stmt, "shareUrl")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: OutboxEntity?
        if (_stmt.step()) {
          val _tmpSendId: String
          _tmpSendId = _stmt.getText(_columnIndexOfSendId)
          val _tmpDraftId: String?
          if (_stmt.isNull(_columnIndexOfDraftId)) {
            _tmpDraftId = null
          } else {
            _tmpDraftId = _stmt.getText(_columnIndexOfDraftId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpContentJson: String
          _tmpContentJson = _stmt.getText(_columnIndexOfContentJson)
          val _tmpTargetsJson: String
          _tmpTargetsJson = _stmt.getText(_columnIndexOfTargetsJson)
          val _tmpPostIdsJson: String
          _tmpPostIdsJson = _stmt.getText(_columnIndexOfPostIdsJson)
          val _tmpLinkChainId: String?
          if (_stmt.isNull(_columnIndexOfLinkChainId)) {
            _tmpLinkChainId = null
          } else {
            _tmpLinkChainId = _stmt.getText(_columnIndexOfLinkChainId)
          }
          val _tmpMediaId: String?
          if (_stmt.isNull(_columnIndexOfMediaId)) {
            _tmpMediaId = null
          } else {
            _tmpMediaId = _stmt.getText(_columnIndexOfMediaId)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpStep: String
          _tmpStep = _stmt.getText(_columnIndexOfStep)
          val _tmpProgress: Float
          _tmpProgress = _stmt.getDouble(_columnIndexOfProgress).toFloat()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpRetryable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRetryable).toInt()
          _tmpRetryable = _tmp != 0
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpTusUrl: String?
          if (_stmt.isNull(_columnIndexOfTusUrl)) {
            _tmpTusUrl = null
          } else {
            _tmpTusUrl = _stmt.getText(_columnIndexOfTusUrl)
          }
          val _tmpTusOffset: Long
          _tmpTusOffset = _stmt.getLong(_columnIndexOfTusOffset)
          val _tmpShareUrl: String?
          if (_stmt.isNull(_columnIndexOfShareUrl)) {
            _tmpShareUrl = null
          } else {
            _tmpShareUrl = _stmt.getText(_columnIndexOfShareUrl)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result =
              OutboxEntity(_tmpSendId,_tmpDraftId,_tmpKind,_tmpContentJson,_tmpTargetsJson,_tmpPostIdsJson,_tmpLinkChainId,_tmpMediaId,_tmpState,_tmpStep,_tmpProgress,_tmpErrorCode,_tmpRetryable,_tmpAttempts,_tmpTusUrl,_tmpTusOffset,_tmpShareUrl,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observe(id: String): Flow<OutboxEntity?> {
    val _sql: String = "select * from outbox where sendId = ?"
    return createFlow(__db, false, arrayOf("outbox")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfSendId: Int = getColumnIndexOrThrow(_stmt, "sendId")
        val _columnIndexOfDraftId: Int = getColumnIndexOrThrow(_stmt, "draftId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
        val _columnIndexOfTargetsJson: Int = getColumnIndexOrThrow(_stmt, "targetsJson")
        val _columnIndexOfPostIdsJson: Int = getColumnIndexOrThrow(_stmt, "postIdsJson")
        val _columnIndexOfLinkChainId: Int = getColumnIndexOrThrow(_stmt, "linkChainId")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfStep: Int = getColumnIndexOrThrow(_stmt, "step")
        val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfRetryable: Int = getColumnIndexOrThrow(_stmt, "retryable")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfTusUrl: Int = getColumnIndexOrThrow(_stmt, "tusUrl")
        val _columnIndexOfTusOffset: Int = getColumnIndexOrThrow(_stmt, "tusOffset")
        val _columnIndexOfShareUrl: Int = getColumnIndexOrThrow(_stmt, "shareUrl")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: OutboxEntity?
        if (_stmt.step()) {
          val _tmpSendId: String
          _tmpSendId = _stmt.getText(_columnIndexOfSendId)
          val _tmpDraftId: String?
          if (_stmt.isNull(_columnIndexOfDraftId)) {
            _tmpDraftId = null
          } else {
            _tmpDraftId = _stmt.getText(_columnIndexOfDraftId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpContentJson: String
          _tmpContentJson = _stmt.getText(_columnIndexOfContentJson)
          val _tmpTargetsJson: String
          _tmpTargetsJson = _stmt.getText(_columnIndexOfTargetsJson)
          val _tmpPostIdsJson: String
          _tmpPostIdsJson = _stmt.getText(_columnIndexOfPostIdsJson)
          val _tmpLinkChainId: String?
          if (_stmt.isNull(_columnIndexOfLinkChainId)) {
            _tmpLinkChainId = null
          } else {
            _tmpLinkChainId = _stmt.getText(_columnIndexOfLinkChainId)
          }
          val _tmpMediaId: String?
          if (_stmt.isNull(_columnIndexOfMediaId)) {
            _tmpMediaId = null
          } else {
            _tmpMediaId = _stmt.getText(_columnIndexOfMediaId)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpStep: String
          _tmpStep = _stmt.getText(_columnIndexOfStep)
          val _tmpProgress: Float
          _tmpProgress = _stmt.getDouble(_columnIndexOfProgress).toFloat()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpRetryable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRetryable).toInt()
          _tmpRetryable = _tmp != 0
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpTusUrl: String?
          if (_stmt.isNull(_columnIndexOfTusUrl)) {
            _tmpTusUrl = null
          } else {
            _tmpTusUrl = _stmt.getText(_columnIndexOfTusUrl)
          }
          val _tmpTusOffset: Long
          _tmpTusOffset = _stmt.getLong(_columnIndexOfTusOffset)
          val _tmpShareUrl: String?
          if (_stmt.isNull(_columnIndexOfShareUrl)) {
            _tmpShareUrl = null
          } else {
            _tmpShareUrl = _stmt.getText(_columnIndexOfShareUrl)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result =
              OutboxEntity(_tmpSendId,_tmpDraftId,_tmpKind,_tmpContentJson,_tmpTargetsJson,_tmpPostIdsJson,_tmpLinkChainId,_tmpMediaId,_tmpState,_tmpStep,_tmpProgress,_tmpErrorCode,_tmpRetryable,_tmpAttempts,_tmpTusUrl,_tmpTusOffset,_tmpShareUrl,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeActive(): Flow<List<OutboxEntity>> {
    val _sql: String = "SELECT * FROM outbox WHERE state != 'sent' AND state != 'canceled' ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("outbox")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfSendId: Int = getColumnIndexOrThrow(_stmt, "sendId")
        val _columnIndexOfDraftId: Int = getColumnIndexOrThrow(_stmt, "draftId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
        val _columnIndexOfTargetsJson: Int = getColumnIndexOrThrow(_stmt, "targetsJson")
        val _columnIndexOfPostIdsJson: Int = getColumnIndexOrThrow(_stmt, "postIdsJson")
        val _columnIndexOfLinkChainId: Int = getColumnIndexOrThrow(_stmt, "linkChainId")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfStep: Int = getColumnIndexOrThrow(_stmt, "step")
        val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfRetryable: Int = getColumnIndexOrThrow(_stmt, "retryable")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfTusUrl: Int = getColumnIndexOrThrow(_stmt, "tusUrl")
        val _columnIndexOfTusOffset: Int = getColumnIndexOrThrow(_stmt, "tusOffset")
        val _columnIndexOfShareUrl: Int = getColumnIndexOrThrow(_stmt, "shareUrl")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<OutboxEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OutboxEntity
          val _tmpSendId: String
          _tmpSendId = _stmt.getText(_columnIndexOfSendId)
          val _tmpDraftId: String?
          if (_stmt.isNull(_columnIndexOfDraftId)) {
            _tmpDraftId = null
          } else {
            _tmpDraftId = _stmt.getText(_columnIndexOfDraftId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpContentJson: String
          _tmpContentJson = _stmt.getText(_columnIndexOfContentJson)
          val _tmpTargetsJson: String
          _tmpTargetsJson = _stmt.getText(_columnIndexOfTargetsJson)
          val _tmpPostIdsJson: String
          _tmpPostIdsJson = _stmt.getText(_columnIndexOfPostIdsJson)
          val _tmpLinkChainId: String?
          if (_stmt.isNull(_columnIndexOfLinkChainId)) {
            _tmpLinkChainId = null
          } else {
            _tmpLinkChainId = _stmt.getText(_columnIndexOfLinkChainId)
          }
          val _tmpMediaId: String?
          if (_stmt.isNull(_columnIndexOfMediaId)) {
            _tmpMediaId = null
          } else {
            _tmpMediaId = _stmt.getText(_columnIndexOfMediaId)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpStep: String
          _tmpStep = _stmt.getText(_columnIndexOfStep)
          val _tmpProgress: Float
          _tmpProgress = _stmt.getDouble(_columnIndexOfProgress).toFloat()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpRetryable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRetryable).toInt()
          _tmpRetryable = _tmp != 0
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpTusUrl: String?
          if (_stmt.isNull(_columnIndexOfTusUrl)) {
            _tmpTusUrl = null
          } else {
            _tmpTusUrl = _stmt.getText(_columnIndexOfTusUrl)
          }
          val _tmpTusOffset: Long
          _tmpTusOffset = _stmt.getLong(_columnIndexOfTusOffset)
          val _tmpShareUrl: String?
          if (_stmt.isNull(_columnIndexOfShareUrl)) {
            _tmpShareUrl = null
          } else {
            _tmpShareUrl = _stmt.getText(_columnIndexOfShareUrl)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              OutboxEntity(_tmpSendId,_tmpDraftId,_tmpKind,_tmpContentJson,_tmpTargetsJson,_tmpPostIdsJson,_tmpLinkChainId,_tmpMediaId,_tmpState,_tmpStep,_tmpProgress,_tmpErrorCode,_tmpRetryable,_tmpAttempts,_tmpTusUrl,_tmpTusOffset,_tmpShareUrl,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAll(): Flow<List<OutboxEntity>> {
    val _sql: String = "SELECT * FROM outbox ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("outbox")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfSendId: Int = getColumnIndexOrThrow(_stmt, "sendId")
        val _columnIndexOfDraftId: Int = getColumnIndexOrThrow(_stmt, "draftId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
        val _columnIndexOfTargetsJson: Int = getColumnIndexOrThrow(_stmt, "targetsJson")
        val _columnIndexOfPostIdsJson: Int = getColumnIndexOrThrow(_stmt, "postIdsJson")
        val _columnIndexOfLinkChainId: Int = getColumnIndexOrThrow(_stmt, "linkChainId")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfStep: Int = getColumnIndexOrThrow(_stmt, "step")
        val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
        val _columnIndexOfErrorCode: Int = getColumnIndexOrThrow(_stmt, "errorCode")
        val _columnIndexOfRetryable: Int = getColumnIndexOrThrow(_stmt, "retryable")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfTusUrl: Int = getColumnIndexOrThrow(_stmt, "tusUrl")
        val _columnIndexOfTusOffset: Int = getColumnIndexOrThrow(_stmt, "tusOffset")
        val _columnIndexOfShareUrl: Int = getColumnIndexOrThrow(_stmt, "shareUrl")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<OutboxEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OutboxEntity
          val _tmpSendId: String
          _tmpSendId = _stmt.getText(_columnIndexOfSendId)
          val _tmpDraftId: String?
          if (_stmt.isNull(_columnIndexOfDraftId)) {
            _tmpDraftId = null
          } else {
            _tmpDraftId = _stmt.getText(_columnIndexOfDraftId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpContentJson: String
          _tmpContentJson = _stmt.getText(_columnIndexOfContentJson)
          val _tmpTargetsJson: String
          _tmpTargetsJson = _stmt.getText(_columnIndexOfTargetsJson)
          val _tmpPostIdsJson: String
          _tmpPostIdsJson = _stmt.getText(_columnIndexOfPostIdsJson)
          val _tmpLinkChainId: String?
          if (_stmt.isNull(_columnIndexOfLinkChainId)) {
            _tmpLinkChainId = null
          } else {
            _tmpLinkChainId = _stmt.getText(_columnIndexOfLinkChainId)
          }
          val _tmpMediaId: String?
          if (_stmt.isNull(_columnIndexOfMediaId)) {
            _tmpMediaId = null
          } else {
            _tmpMediaId = _stmt.getText(_columnIndexOfMediaId)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpStep: String
          _tmpStep = _stmt.getText(_columnIndexOfStep)
          val _tmpProgress: Float
          _tmpProgress = _stmt.getDouble(_columnIndexOfProgress).toFloat()
          val _tmpErrorCode: String?
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _tmpErrorCode = null
          } else {
            _tmpErrorCode = _stmt.getText(_columnIndexOfErrorCode)
          }
          val _tmpRetryable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRetryable).toInt()
          _tmpRetryable = _tmp != 0
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpTusUrl: String?
          if (_stmt.isNull(_columnIndexOfTusUrl)) {
            _tmpTusUrl = null
          } else {
            _tmpTusUrl = _stmt.getText(_columnIndexOfTusUrl)
          }
          val _tmpTusOffset: Long
          _tmpTusOffset = _stmt.getLong(_columnIndexOfTusOffset)
          val _tmpShareUrl: String?
          if (_stmt.isNull(_columnIndexOfShareUrl)) {
            _tmpShareUrl = null
          } else {
            _tmpShareUrl = _stmt.getText(_columnIndexOfShareUrl)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              OutboxEntity(_tmpSendId,_tmpDraftId,_tmpKind,_tmpContentJson,_tmpTargetsJson,_tmpPostIdsJson,_tmpLinkChainId,_tmpMediaId,_tmpState,_tmpStep,_tmpProgress,_tmpErrorCode,_tmpRetryable,_tmpAttempts,_tmpTusUrl,_tmpTusOffset,_tmpShareUrl,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activeCount(): Int {
    val _sql: String = "SELECT count(*) FROM outbox WHERE state != 'sent' AND state != 'canceled'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun referencedDrafts(): List<String> {
    val _sql: String = "SELECT DISTINCT draftId FROM outbox WHERE draftId IS NOT NULL AND state != 'canceled'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(id: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "delete from outbox where sendId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun pruneSent(before: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "delete from outbox where state = 'sent' and updatedAt < ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, before)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
