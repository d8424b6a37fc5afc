/*
 * Remembers the previous seat list and, given a new one, reports the first seat that gained a
 * different occupant. The stored list is replaced on every call.
 */
package com.cydero.m95xiu.live.level;

import com.cydero.m95xiu.live.model.SeatUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 座位管理器: keeps the last seat list so that a new list can tell which seat changed holder.
 */
public class SeatManager {

    private List<SeatUser> seats = new ArrayList<SeatUser>();

    public void setSeats(List<SeatUser> seats) {
        // Copies the list, so later changes by the caller do not alter the stored seats; null
        // becomes an empty list.
        this.seats = seats == null ? new ArrayList<SeatUser>() : new ArrayList<SeatUser>(seats);
    }

    /**
     * Index of the first seat whose holder differs from the one stored, or -1 when none does.
     * The new list is stored afterwards.
     */
    public int indexOfChanged(List<SeatUser> newSeats) {
        int index = -1;
        if (newSeats != null) {
            for (int i = 0; i < newSeats.size(); i++) {
                int newId = userIdOf(newSeats.get(i));
                int oldId = i < seats.size() ? userIdOf(seats.get(i)) : 0;
                // A seat that was emptied (id 0) never counts. For example, old ids [5, 7] and new
                // ids [5, 9, 3] return 1.
                if (newId != 0 && newId != oldId) {
                    index = i;
                    break;
                }
            }
        }
        // Stored even when nothing changed, and when newSeats is null.
        setSeats(newSeats);
        return index;
    }

    private static int userIdOf(SeatUser seat) {
        return seat == null || seat.getUser() == null ? 0 : seat.getUser().getUserId();
    }
}
