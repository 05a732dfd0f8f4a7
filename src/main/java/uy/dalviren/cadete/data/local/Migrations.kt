package uy.dalviren.cadete.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Every step only adds columns, so older rows survive. Room chains steps: a v2 file runs 2_3, then
 * 3_4, 4_5 and 5_6.
 */
object Migrations {
    // v1 -> v2: orden de visita (routeSequence) en shipments.
    val MIGRATION_1_2_SQL = listOf(
        "ALTER TABLE shipments ADD COLUMN routeSequence INTEGER NOT NULL DEFAULT 0",
    )

    /**
     * SQLite needs a DEFAULT to add a NOT NULL column, so existing shipments get routeSequence 0.
     */
    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Statements run in list order. Each ALTER fails if its column already exists, so a
            // step cannot run twice on one file.
            MIGRATION_1_2_SQL.forEach(db::execSQL)
        }
    }

    // v2 -> v3: columnas nuevas en pending_events:
    // - recipientDocument / recipientDocumentType: documento del receptor.
    // - geoAgeS / appVersionCode: antigüedad de la ubicación y versión de app.
    // Son aditivas (nullable, sin default): no rompen filas existentes.
    val MIGRATION_2_3_SQL = listOf(
        "ALTER TABLE pending_events ADD COLUMN recipientDocument TEXT",
        "ALTER TABLE pending_events ADD COLUMN recipientDocumentType TEXT",
        "ALTER TABLE pending_events ADD COLUMN geoAgeS INTEGER",
        "ALTER TABLE pending_events ADD COLUMN appVersionCode INTEGER",
    )

    /**
     * With no default, existing events read null in all four columns.
     */
    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            MIGRATION_2_3_SQL.forEach(db::execSQL)
        }
    }

    // v3 -> v4: aditivas (nullable / default), no rompen filas existentes.
    // - recipientDocumentCapture: forma de captura del documento.
    // - geoMock / geoSignals: GPS simulado y señales de la ubicación.
    // - newScheduledDate / slot: reprogramación.
    // - pending_positions.isMock / signals: lo mismo para las posiciones.
    val MIGRATION_3_4_SQL = listOf(
        "ALTER TABLE pending_events ADD COLUMN recipientDocumentCapture TEXT",
        "ALTER TABLE pending_events ADD COLUMN geoMock INTEGER",
        "ALTER TABLE pending_events ADD COLUMN geoSignals TEXT",
        "ALTER TABLE pending_events ADD COLUMN newScheduledDate TEXT",
        "ALTER TABLE pending_events ADD COLUMN slot TEXT",
        "ALTER TABLE pending_positions ADD COLUMN isMock INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE pending_positions ADD COLUMN signals TEXT",
    )

    /**
     * isMock needs DEFAULT 0 for being NOT NULL; the other six columns are null on existing rows.
     */
    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            MIGRATION_3_4_SQL.forEach(db::execSQL)
        }
    }

    // v4 -> v5: aditivo, no rompe filas existentes.
    // - freightPaid: flete pagado por la entrega (nullable).
    val MIGRATION_4_5_SQL = listOf(
        "ALTER TABLE pending_events ADD COLUMN freightPaid REAL",
    )

    /**
     * Existing events get null freightPaid.
     */
    val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            MIGRATION_4_5_SQL.forEach(db::execSQL)
        }
    }

    // v5 -> v6: aditivo, no rompe filas existentes.
    // - courierPrice: monto del cadete por esta entrega (nullable).
    val MIGRATION_5_6_SQL = listOf(
        "ALTER TABLE pending_events ADD COLUMN courierPrice REAL",
    )

    /**
     * Existing events get null courierPrice.
     */
    val MIGRATION_5_6 = object : Migration(5, 6) {
        override fun migrate(db: SupportSQLiteDatabase) {
            MIGRATION_5_6_SQL.forEach(db::execSQL)
        }
    }
}
