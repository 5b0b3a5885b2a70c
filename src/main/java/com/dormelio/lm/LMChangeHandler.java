/*
 * Callbacks for configuration changes: the target definition version, partitions added or removed
 * with seat bounds, consumers added or removed by address, and per-partition seat deltas.
 */
package com.dormelio.lm;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.Map;

/**
 * Configuration change handler.
 *
 */
public interface LMChangeHandler {
    public void setTargetDefinition(int version, Date revised);
    public void addPartition(String name, int minSeats, int maxSeats);
    public void delPartition(String name);
    public void addConsumer(InetSocketAddress address, Map partitions);
    public void delConsumer(InetSocketAddress address);
    public void adjustSeats(InetSocketAddress address,
        String partition, int delta);
}
