package app.scan.store;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The scan-event database; it hands out the event DAO.
 */
@Database(entities = {LocalDbEvent.class}, version = 1, exportSchema = false)
public abstract class EventDatabase extends RoomDatabase {
    public EventDao eventDao() {
        return new EventDaoImpl(this);
    }
}
