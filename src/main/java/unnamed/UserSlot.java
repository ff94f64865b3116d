/*
 * Lists the HotSync targets a user can pick: a user's RAM (slot null) or one of that user's VFS
 * slots. listAll builds one RAM entry per user plus one entry for each slot reporting isVFS, sorts
 * them, and keeps the array in static fields after the first call. matches tests an entry against
 * a HotSyncDestination, and compareTo sets the sort order.
 */
package unnamed;

import com.tallelin.palm.hotsync.Slot;
import com.tallelin.palm.hotsync.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserSlot implements Comparable {

    /**
     * Filled on the first listAll call and not reset anywhere in this class, so later user or slot
     * changes are not reflected.
     */
    private static UserSlot[] cache;
    private static boolean cacheLoaded;

    /** if this field is null, the RAM of the user is meant */
    private final Slot slot;
    private final String userName;
    
    private UserSlot(String userName, Slot slot) {
        this.userName = userName;
        this.slot = slot;
    }

    public int compareTo(Object o) {
        if (o == this) return 0;
        if (o == null) return 1;
        UserSlot us = (UserSlot) o;
        // Within one user, the RAM entry sorts first, then slots by id; for example, ids 1 and 3
        // give 1 - 3 = -2, so slot 1 comes first.
        if (userName.equals(us.userName)) {
            if (slot == null) return -1;
            if (us.slot == null) return 1;
            return slot.getId() - us.slot.getId();
        }
        // Names compare case-sensitively here, but matches compares them ignoring case.
        return userName.compareTo(us.userName);
    }

    public String getUserName() {
        return userName;
    }

    public Slot getSlot() {
        return slot;
    }

    public boolean matches(HotSyncDestination d) {
        if (d.getUserName().equalsIgnoreCase(userName)) {
            // RAM destinations match only the RAM entry; any other type needs a slot with the
            // same id.
            if (d.getType() == HotSyncType.RAM) {
                if (slot == null) return true;
                return false;
            } else {
                // A non-RAM destination matches only the slot entry whose id equals d.getSlot().
                if (slot != null && slot.getId() == d.getSlot()) return true;
                return false;
            }
        }
        return false;
    }

    public String toString() {
        return userName+(slot == null ? " [RAM]" : " ["+slot.getName()+"]");
    }

    public static UserSlot[] listAll() {
        if (!cacheLoaded) {
            List s = new ArrayList();
            User[] users = User.getAll();
            for (int i = 0; i < users.length; i++) {
                User user = users[i];
                s.add(new UserSlot(user.getName(), null));
                int slotCount = user.getSlotCount();
                for (int j = 0; j < slotCount; j++) {
                    Slot slot = user.getSlot(j);
                    if (slot.isVFS()) s.add(new UserSlot(user.getName(), slot));
                }
            }
            Collections.sort(s);
            cache = (UserSlot[]) s.toArray(new UserSlot[s.size()]);
            cacheLoaded = true;
        }
        // A shallow copy: callers can reorder their array without changing the cache, while
        // sharing the same immutable entries.
        return cache.clone();
    }
}
