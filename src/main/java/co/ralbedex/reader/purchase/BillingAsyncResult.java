package co.ralbedex.reader.purchase;

import java.io.Serializable;

/**
 * Comodity object class to be the result of a {@link BillingAsync#doInBackground(ComicPurchase...) }
 * object
 *
 * The consistency of the object is guarantee by the logic, not by the class
 *
 */
public class BillingAsyncResult implements Serializable {

    private static final long serialVersionUID = -4067796849416291296L;
    /**
     * Stages in the order doInBackground sets them; the stage left on a result marks the last step
     * begun.
     */
    public enum WorkflowStage {
        Begin,
        GetPurchasedProducts,
        ConsumeAlreadyPurchasedProducts,
        StartingPurchase,
        PurchaseCalledCorrectly
    }

    /**
     * A non-null exception means failure, with workflowStage telling where; a null one with
     * PurchaseCalledCorrectly means the purchase flow was started.
     */
    private ComicPurchase comicPurchase;
    private String appStoreProviderName;
    private Exception exception;
    /**
     * Begin means the workflow was never advanced, e.g. getStoreProviderName failed.
     */
    private WorkflowStage workflowStage = WorkflowStage.Begin;

    /**
     * Setter of class object
     *
     * @param exception Any exception thrown during a {@link BillingAsync} request
     */
    public void setException(Exception exception) {
        // Kept as a field of this Serializable class, so it is part of any serialized form.
        this.exception = exception;
    }

    /**
     * Getter of class object
     *
     * @return an Exception if found, null otherwise, reference
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Getter of class object
     *
     * @return the enum WorkflowStage state of the BillingAsync async-operation
     */
    public WorkflowStage getWorkflowStage() {
        return workflowStage;
    }

    /**
     * Setter of class object
     *
     * @param workflowStage The WorkflowStage value to set
     *
     * @see WorkflowStage
     */
    public void setWorkflowStage(WorkflowStage workflowStage) {
        this.workflowStage = workflowStage;
    }

    /**
     * Setter of class object
     *
     * @param comicPurchase reference of the ComicPurchase
     */
    public void setComicPurchase(ComicPurchase comicPurchase) {
        this.comicPurchase = comicPurchase;
    }

    /**
     * Getter of class object
     *
     * @return the ComicPurchase reference
     */
    public ComicPurchase getComicPurchase() {
        return comicPurchase;
    }

    /**
     * Setter of class object
     *
     * @param appStoreProviderName the store provider name to set
     */
    public void setAppStoreProviderName(String appStoreProviderName) {
        this.appStoreProviderName = appStoreProviderName;
    }

    /**
     * Getter of class object
     *
     * @return the store provider name
     */
    public String getAppStoreProviderName() {
        return appStoreProviderName;
    }
}
