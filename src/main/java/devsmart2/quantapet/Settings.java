/*
 * Reports whether the app runs in testing mode; isTesting always returns true.
 */
package devsmart2.quantapet;

public class Settings {

    public static boolean isTesting(){
        return true;
    }

}
