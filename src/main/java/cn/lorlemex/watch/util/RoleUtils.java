package cn.lorlemex.watch.util;

/**
 * The role of a contact on a watch (Device.role, WatchContact.role): the admin, a user the admin
 * has authorized, or an applicant not yet authorized.
 */
public class RoleUtils {

    private static final String ROLE_ADMIN = "admin";
    private static final String ROLE_USER = "user";
    private static final String ROLE_APPLY = "apply";

    public static String getAdminRole() {
        return ROLE_ADMIN;
    }

    public static String getAuthorizedUserRole() {
        return ROLE_USER;
    }

    public static boolean isAdmin(String role) {
        return ROLE_ADMIN.equals(role);
    }

    public static boolean isAuthorizedUser(String role) {
        return ROLE_USER.equals(role);
    }

    public static boolean isUnauthorizedUser(String role) {
        return ROLE_APPLY.equals(role);
    }

    /**
     * The admin or an authorized user.
     */
    public static boolean isAuth(String role) {
        return isAdmin(role) || isAuthorizedUser(role);
    }
}
