package constants;

/** Package names of the two supported messaging apps. */
public final class WhatsAppPackages {
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";
    public static final String BUSINESS_PACKAGE = "com.whatsapp.w4b";

    private WhatsAppPackages() {
    }
}
