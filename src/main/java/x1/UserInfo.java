/*
 * Plain public fields; numbers read 0 and strings null until filled from a reply.
 */
package x1;

/**
 * The user profile of /api/v1/users and of the login reply.
 */
public class UserInfo {
    public long coin;
    public long balloon;
    public int continueCount;
    public String uuid;
    public String avatar;
    public String nickName;
}
