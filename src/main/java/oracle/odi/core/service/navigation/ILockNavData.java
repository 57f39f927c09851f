package oracle.odi.core.service.navigation;

/**
 * Read and write access to two flags: whether an object is locked, and whether the current user
 * holds that lock.
 */
public interface ILockNavData {
    boolean isLocked();
    void setLocked(boolean locked);

    boolean isLockedByCurrentUser();
    void setLockedByCurrentUser(boolean lockedByCurrentUser);
}
