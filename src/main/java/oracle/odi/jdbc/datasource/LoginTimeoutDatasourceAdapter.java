package oracle.odi.jdbc.datasource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * Wraps a target DataSource so that opening a connection is bounded by the login timeout. When the
 * timeout is positive, each attempt runs on a pooled worker thread while the caller waits up to
 * that many seconds.
 */
public class LoginTimeoutDatasourceAdapter extends DelegatingDataSource {
    // In seconds; 0 disables the timeout.
    private int mLoginTimeout = 0;
    private static ThreadFactory tf = new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // Daemon threads so that workers stuck inside a slow driver call do not keep the JVM
            // from exiting.
            t.setDaemon(true);
            return t;
        }
    };
    /**
     * Shared by all instances. It is a cached pool, so each attempt still blocked in the target
     * DataSource keeps its own thread alive.
     */
    private static ExecutorService EXECUTOR = Executors.newCachedThreadPool(tf);

    public LoginTimeoutDatasourceAdapter() {
        super();
    }

    public LoginTimeoutDatasourceAdapter(DataSource pTargetDataSource) {
        super(pTargetDataSource);
    }

    @Override
    public final Connection getConnection() throws SQLException {
        return doGetConnection(null, null);
    }

    @Override
    public final Connection getConnection(String pUsername, String pPassword)
            throws SQLException {
        return doGetConnection(pUsername, pPassword);
    }

    protected Connection doGetConnection(String pUsername, String pPassword)
            throws SQLException {
        // A timeout of 0 bypasses the worker thread and calls the target directly on the caller's
        // thread. A null user name selects the no-argument getConnection.
        if (getLoginTimeout() == 0) {
            if (pUsername != null) {
                return getTargetDataSource().getConnection(pUsername, pPassword);
            }

            return getTargetDataSource().getConnection();
        }

        ConnectionProcessor connectionProcessor =
                new ConnectionProcessor();

        connectionProcessor.setUsername(pUsername);
        connectionProcessor.setPassword(pPassword);
        // The worker is handed to the executor before the wait begins, so the attempt starts while
        // the caller waits below.
        Future<?> future = EXECUTOR.submit(connectionProcessor);

        try {
            // The worker releases this semaphore after its attempt, whether it succeeded or
            // failed. Getting a permit within the timeout means mConnection or mTrappedException
            // has been set.
            boolean connRetrieved =
                    connectionProcessor.mGetConnectionSemaphore.tryAcquire(getLoginTimeout(),
                                                                           TimeUnit.SECONDS);

            if (!connRetrieved) {
                //Cancel interrupt the runnable and connection time out will
                // happen
                future.cancel(true);
                // The worker may still produce a connection after this point. Because
                // mConnectionWasRetrieved stays false, the worker closes that connection itself
                // once the finally block releases it.
                throw new ConnectionTimeoutException(getTargetDataSource());
            } else {
                if (connectionProcessor.mConnection == null) {
                    //If the connection is null the trapped exception should not
                    // be.
                    if (connectionProcessor.mTrappedException instanceof SQLException) {
                        SQLException sourceSqlException =
                                (SQLException) connectionProcessor.mTrappedException;
                        // Wraps the failure in a new SQLException that keeps the message and SQL
                        // state and chains the original as the cause.
                        throw new SQLException(sourceSqlException.getMessage(),
                                               sourceSqlException.getSQLState(),
                                               sourceSqlException);
                    } else if (connectionProcessor.mTrappedException instanceof RuntimeException) {
                        throw (RuntimeException) connectionProcessor.mTrappedException;
                    } else if (connectionProcessor.mTrappedException instanceof Error) {
                        throw (Error) connectionProcessor.mTrappedException;
                    } else {
                        // Checked non-SQL throwables are wrapped so the method signature can stay
                        // limited to SQLException.
                        throw new RuntimeException(connectionProcessor.mTrappedException);
                    }
                }

                // Mark the connection as handed out so that the connection
                // processor does not close it.

                connectionProcessor.mConnectionWasRetrieved=true;

                // The flag is set before the finally block releases the worker, so the worker sees
                // it and does not close the connection it hands back.
                return connectionProcessor.mConnection;
            }
        } catch (InterruptedException e) {
            // An interrupted caller gets an unchecked exception. The finally block still releases
            // the worker, which then closes any connection it obtains.
            throw new RuntimeException(e);
        } finally {
            //Signal to the connection processor that it should release its
            // connection if it has just obtained one.
            connectionProcessor.mEndProcessingSemaphore.release();
        }
    }

    @Override
    public int getLoginTimeout() {
        return mLoginTimeout;
    }

    @Override
    public void setLoginTimeout(int pSeconds) {
        mLoginTimeout = pSeconds;
    }

    /**
     * Runs one connection attempt and hands the result to the waiting caller through two
     * semaphores. A connection the caller never takes is closed by this processor.
     */
    private class ConnectionProcessor implements Runnable {
        private Connection mConnection = null;
        private Throwable mTrappedException = null;
        private boolean mConnectionWasRetrieved = false;
        //Locked by this processor until an attempt has been made to retrieve
        // the connection.
        private Semaphore mEndProcessingSemaphore = new Semaphore(0);
        //Released by this processor once the connection attempt has
        // finished, successfully or not.
        private Semaphore mGetConnectionSemaphore = new Semaphore(0);
        private String mUsername;
        private String mPassword;

        @Override
        public void run() {
            //Attempt to connect.

            try {
                if (mUsername != null) {
                    this.mConnection = getTargetDataSource().getConnection(mUsername, mPassword);
                } else {
                    this.mConnection = getTargetDataSource().getConnection();
                }
            } catch (Throwable e) {
                // Catches every Throwable so that the release below always runs. Without it, the
                // caller would wait for the full timeout.
                mTrappedException = e;
            }
            //Release the aquirer so that control is regained
            mGetConnectionSemaphore.release();
            //Block until the connection is cancelled (i.e.: connection was
            //  obtained or the
            //  retrieval attempt timed out).
            try {
                // Waits until the caller has either taken the connection or given up. Only after
                // that is it known whether the connection must be closed.
                mEndProcessingSemaphore.acquire();
            } catch (InterruptedException e) {
                /*Processing abandoned*/
            }

            //Since the connection has not been retrieved at this point, it
            // implies that the attempt to
            // retrieve the connection was cancelled. As a result, any
            // connection obtained is closed.
            if (!mConnectionWasRetrieved) {
                cancelled();
            }
        }

        /**
         * Called when a connection attempt is terminated due to time-out.
         */
        private void cancelled() {
            // Close failures are swallowed because nobody is waiting for this connection.
            try {
                if (mConnection != null) {
                    mConnection.close();
                }
            } catch (SQLException e) { /*Ignore*/ }
        }

        public void setUsername(String pUsername) {
            mUsername = pUsername;
        }

        public void setPassword(String pPassword) {
            mPassword = pPassword;
        }
    }

}
