/*
 * Holds one process-wide pool of five threads, created when the class initializes. Commands are
 * submitted through it, and ServiceBuilder uses the same pool as its executor.
 */
package meltator.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import meltator.command.AbstractCommand;

public final class WorkManager {

    private final ExecutorService pool;
    private static final int POOL_SIZE = 5;
    
    private WorkManager() {
        pool = Executors.newFixedThreadPool(POOL_SIZE);
    }
    
    private static final WorkManager _INSTANCE;
    
    static {
        try {
            _INSTANCE = new WorkManager();
        } catch(Throwable e) {
            // Only the message is kept, and the failure surfaces as a class initialization error
            // on first use.
            throw new RuntimeException(e.getMessage());
        }
    }
    
    public static WorkManager getInstance() {
        return _INSTANCE;
    }

    public ExecutorService getPool() {
        return pool;
    }
    
    public Future submit(AbstractCommand command) {
        return pool.submit(command);
    }
    
    public void shutdown() {
        // After this the pool rejects new work, including work from services that use it as their
        // executor.
        pool.shutdown();
    }
    
}
