package co.ralbedex.reader.purchase;

import co.ralbedex.reader.purchase.google.GoogleBillingImpl;

import java.io.Serializable;

public class InAppBillingUnexpectedResponseCodeException extends RuntimeException implements Serializable {

    private static final long serialVersionUID = -8939588265440772035L;

    private int responseCodeReceived;
    /**
     * Holds the method's class, not an instance; it must be non-null for getMessage to work.
     */
    private Class<? extends GoogleBillingImpl.InAppBillingMethod> inAppMethod;

    /**
     * Only Public constructor
     *
     * @param inAppMethod The "InAppBillingMethod" class specifying where the exception is in
     * @param responseCodeReceived The wrong response code received
     */
    public <C extends GoogleBillingImpl.InAppBillingMethod> InAppBillingUnexpectedResponseCodeException(
            Class<C> inAppMethod, int responseCodeReceived) {
        // No message is passed to the superclass; getMessage builds it from the fields instead.
        super();
        this.responseCodeReceived = responseCodeReceived;
        this.inAppMethod = inAppMethod;
    }

    /**
     * So Override the super {@link #getMessage()} method
     *
     * @return The message toString representation
     */
    @Override
    public String getMessage() {
        // E.g. "Unexpected ResponseCode received for <SimpleName> inAppBilling Method with value:
        // 7".
        return "Unexpected ResponseCode received for " + inAppMethod.getSimpleName() +
                " inAppBilling Method with value: " + responseCodeReceived;
    }
}
