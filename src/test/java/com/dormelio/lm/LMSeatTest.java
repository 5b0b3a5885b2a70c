/*
 * Checks the LMSeat life cycle through its property change events. Invalidate followed by
 * revalidate gives the seat a new id, while release revokes it for good. Each event is recorded as
 * a "name=newValue" string, so both the events and their order are checked.
 */
package com.dormelio.lm;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Seats (job 7).
 *
 */
public class LMSeatTest {
    // Tests ====================================================================

    /**
     * Invalidate and revalidate give the seat a new id, with their events.
     */
    @Test
    public void invalidateThenRevalidate() {
        LMSeat seat = new LMSeat(BigInteger.valueOf(5), "eng");
        List events = new ArrayList();
        seat.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));

        // Revalidate on a seat that is still valid throws IllegalStateException, so invalidate
        // must come first.
        assertThrows(IllegalStateException.class, () -> seat.revalidate(BigInteger.TEN));

        seat.invalidate();
        assertFalse(seat.isValid());
        // An invalidated seat is not revoked, and that is why the revalidate below is allowed.
        assertFalse(seat.isRevoked());

        seat.revalidate(BigInteger.TEN);
        assertTrue(seat.isValid());
        assertEquals(BigInteger.TEN, seat.getSeatID());
        // Invalidate fires valid=false; revalidate fires SeatID=10 before valid=true, so a
        // listener that sees valid=true already finds the new id.
        assertEquals(List.of("valid=false", "SeatID=10", "valid=true"), events);
    }

    /**
     * Release revokes the seat once; a revoked seat stays revoked.
     */
    @Test
    public void releaseRevokesOnce() {
        LMSeat seat = new LMSeat(BigInteger.valueOf(5), "eng");
        List events = new ArrayList();
        seat.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));

        seat.release();
        // The second release fires no event, and revalidating a revoked seat fires none either and
        // leaves it invalid.
        seat.release();
        seat.revalidate(BigInteger.TEN);

        assertTrue(seat.isRevoked());
        assertFalse(seat.isValid());
        // A revoked seat reports REVOKED_ID, not its earlier id of 5.
        assertEquals(LMSeat.REVOKED_ID, seat.getSeatID());
        assertEquals(List.of("revoked=true", "valid=false"), events);
    }
}
