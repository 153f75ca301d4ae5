package cn.welrivel.sdk.util;

public class Utils {

    /** 5-20 letters or digits. */
    public static boolean usernameValidationForLogin(String name) {
        return name.matches("[A-Za-z0-9]{5,20}");
    }

    /** 5-20 characters, letters and digits both. */
    public static boolean usernameValidationForRegister(String name) {
        return usernameValidationForLogin(name) && name.matches(".*[A-Za-z].*") && name.matches(".*[0-9].*");
    }

    /** 6-20 letters or digits. */
    public static boolean passwordValidation(String pwd) {
        return pwd.matches("[A-Za-z0-9]{6,20}");
    }

    /** An 11-digit mainland mobile number. */
    public static boolean phoneValidation(String phone) {
        return phone.matches("1[3-9][0-9]{9}");
    }

    /** An 18-character ID card number whose last character is its check digit. */
    public static boolean idNumberValidation(String id) {
        if (!id.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
