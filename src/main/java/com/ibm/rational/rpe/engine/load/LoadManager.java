package com.ibm.rational.rpe.engine.load;

import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.ClassFactory;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.load.driver.ILoadDriver;
import com.ibm.rational.rpe.engine.load.validator.IDataSourceValidator;

/**
 * A LoadManager is a manager object for accessing various load objects.
 *
 */
public class LoadManager {
    /**
     * A factory that allows instantiation of loader instances from class names.
     */
    private ClassFactory<ILoadDriver> factory = null;

    /**
     * A factory that allows instantiation of loader validator
     * based on class names.
     */
    @SuppressWarnings("unchecked")
    private ClassFactory<IDataSourceValidator> factoryValidator = null;

    /**
     * Private constructor - initialize load manager.
     *
     */
    @SuppressWarnings("unchecked")
    private LoadManager()
    {
        factory = new ClassFactory<ILoadDriver>();
        factoryValidator = new ClassFactory<IDataSourceValidator>();
    }

    /**
     * Returns a new manager on every call, each with its own factories; nothing is shared between
     * callers.
     */
    public static LoadManager getInstance()
    {
        return new LoadManager();
    }

    /**
     * Get a loader from the load manager.
     *
     * @param driverName the name of the driver to instantiate.
     * @return the instatiated driver
     */
    public ILoadDriver getLoadDriver(String driverName)
    {
        ILoadDriver loadDriver = null;

        try {
            // The driver name is resolved as a class name by the factory.
            loadDriver = factory.createInterfaceInst(ILoadDriver.class, driverName);
        } catch (RPEException e) {
            // LoadException is thrown without a throws clause, so it is unchecked. It carries the
            // driver name in the message and keeps the original cause.
            throw new LoadException(Messages.getInstance().getMessage("load.driver.fail",
                    new String[]{driverName}), e);
        }

        return loadDriver;
    }

    /**
     * Get a data source validator used for the load driver specified by the name.
     *
     * @param validatorName the name of the validator to load
     * @return the validator according to the specified name
     */
    public IDataSourceValidator getLoadDriverValidator(String validatorName) {
        IDataSourceValidator loadDriverValidator = null;

        try {
            // Resolves the validator the same way as drivers. A failure is rethrown as an
            // unchecked LoadException naming the validator.
            loadDriverValidator = factoryValidator.createInterfaceInst(
                    IDataSourceValidator.class, validatorName);
        } catch (RPEException e) {
            throw new LoadException(Messages.getInstance().getMessage("load.validator.fail", 
                    new String[]{validatorName}), e);
        }

        return loadDriverValidator;
    }
}
