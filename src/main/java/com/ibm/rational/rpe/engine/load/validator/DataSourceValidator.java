/*
 * Validates the data sources of an execution session. validate stores the configuration and
 * template and maps each template data source type to the first configured input validator of that
 * type. Then, for each session data source whose schema type has a validator, it resolves the
 * implementation name through LoadManager and runs it.
 */
package com.ibm.rational.rpe.engine.load.validator;

import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEDataSource;
import com.ibm.rational.rpe.api.docspec.RPEInputDriverValidator;
import com.ibm.rational.rpe.api.docspec.RPETemplate;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.data.execution.ExecutionSession;
import com.ibm.rational.rpe.engine.load.LoadManager;

import java.util.HashMap;
import java.util.Map;

public class DataSourceValidator {

    /**
     * Keyed by data source type. A value is null when no configured validator matches. The map is
     * never cleared, so entries persist across validate calls.
     */
    private Map<String, RPEInputDriverValidator> runtimeInputDriversValidator = new HashMap<String, RPEInputDriverValidator>();
    private RPEConfiguration configuration = null;
    private RPETemplate template = null;

    private void loadRuntimeDriversValidators() {

        String sourceType = "";
        for (RPEDataSource dataSource : template.getDataSources()) {
            sourceType = "";
            // Template data sources without a type property are skipped. A repeated type just
            // stores the same lookup result again.
            Property dsTypeProp = dataSource.getProperty("type");
            if (dsTypeProp != null) {
                sourceType = dsTypeProp.getValue().getRawValue();
                RPEInputDriverValidator inputDriverValidator = getInputDriverValidator(sourceType);
                runtimeInputDriversValidator.put(sourceType, inputDriverValidator);
            }
        }
    }

    private RPEInputDriverValidator getInputDriverValidator(String type) {
        // Returns the first validator whose type property has a raw value equal to the given type,
        // or null if none does.
        for (RPEInputDriverValidator validator : configuration.getInputConfig().getInputValidators()) {
            Property validatorType = validator.getProperty("type");
            if (validatorType != null && validatorType.getValue() != null
                    && validatorType.getValue().getRawValue().equals(type)) {
                return validator;
            }
        }
        return null;
    }

    public void validate(final RPEConfiguration config, final RPETemplate template,
            final ExecutionSession session) throws RPEException {

        this.configuration = config;
        this.template = template;

        loadRuntimeDriversValidators();

        for (DataSource ds : session.getDataSources()) {
            String dsType = ds.getModelSchema().getType();
            RPEInputDriverValidator driverValidator = runtimeInputDriversValidator.get(dsType);
            // A missing or null entry skips the data source, so it passes without validation.
            if (driverValidator == null) {
                continue;
            }
            String validatorImplementation = driverValidator.getProperty("implementation").getValue().getRawValue();
            IDataSourceValidator dsValidator = LoadManager.getInstance().getLoadDriverValidator(validatorImplementation);
            dsValidator.validate(ds, session);
        }

    }

}
