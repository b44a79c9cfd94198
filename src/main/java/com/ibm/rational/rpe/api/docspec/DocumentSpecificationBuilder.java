/*
 * Builds, loads, saves, packs and unpacks document specifications. A specification pairs a
 * configuration model (input and output drivers, validators, renderers, data-source and output
 * configurations) with a runtime model (metadata, outputs, logs, and templates with their data
 * sources and variables). Configuration and runtime files are read through CoreUtils into Feature
 * trees, and loadConfigSpecification and loadRuntimeSpecifications walk those trees by
 * "->"-separated tag paths to fill the model objects. create and makeDocSpec build a fresh
 * specification from configuration defaults and template files. load reads a saved specification
 * and then has syncDocumentSpecification reconcile each template entry against the current
 * template file. packDocumentSpecification zips a specification with copies of its stylesheets and
 * templates plus a path mapping file, and unpackDocumentSpecification reverses this through
 * rebuildDocSpec.
 */
package com.ibm.rational.rpe.api.docspec;

import com.ibm.rational.rpe.api.docspec.visitor.DocumentSpecificationVisitor;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.template.model.TemplateVariable;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.FeatureUtils;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.URIUtils;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.common.utils.ZipUtils;
import com.ibm.rational.rpe.engine.core.CoreUtils;
import com.ibm.rational.rpe.engine.load.ds.configurator.DSConfiguratorManager;
import com.ibm.rational.rpe.engine.load.ds.configurator.IDataSourceConfigurator;
import com.ibm.rational.rpe.engine.output.configurator.IOutputConfigurator;
import com.ibm.rational.rpe.engine.output.configurator.OutputConfiguratorManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so instances carry no state between calls; rebuildDocSpec creates a second
 * instance and uses it the same way as this one.
 */
public class DocumentSpecificationBuilder {

    /**
     * Reads a UTF-8 text file line by line into a map, splitting each line at its first "===". For
     * example, the line "C:/t/a.dta===123_0_a.dta" gives key "C:/t/a.dta" and value "123_0_a.dta".
     * Lines without the separator are skipped, keys and values are not trimmed, a repeated key
     * keeps the value from its last line, and an I/O failure is rethrown wrapped in RPEException.
     * The line format matches what packDocumentSpecification writes to mappings.txt.
     */
    private Map<String, String> getMappings(File inFile) throws RPEException {
        Map<String, String> map = new HashMap<String, String>();
        BufferedReader input;
        InputStreamReader isr;
        try {
            FileInputStream fis = new FileInputStream(inFile);
            isr = new InputStreamReader(fis, "UTF8");
            input = new BufferedReader(isr);

            try {
                String line = null;
                while ((line = input.readLine()) != null) {
                    // indexOf finds the first occurrence, so a "===" later in the line stays part
                    // of the value, while a key that itself contained "===" would be cut at that
                    // point.
                    int sep = line.indexOf("===");
                    if (sep >= 0) {
                        String key = line.substring(0, sep);
                        String value = line.substring(sep + 3);
                        map.put(key, value);
                    }
                }
            } finally {
                // Running in finally closes the reader chain whether the loop ends normally or
                // readLine throws.
                input.close();
                isr.close();
                fis.close();
            }
        } catch (IOException e) {
            throw new RPEException(e);
        }

        return map;
    }

    /**
     * Resolves a mapped file name against the package folder and returns it only if its canonical
     * form lies inside that folder; otherwise it throws RPEException. Example: base "/tmp/unpack1"
     * with name "../x" canonicalises to "/tmp/x", which does not start with "/tmp/unpack1/" and is
     * rejected. Appending the separator to the base prefix keeps a sibling folder such as
     * "/tmp/unpack10" from passing as if it were inside "/tmp/unpack1".
     */
    private File resolveMappedFile(File baseDir, String name) throws RPEException {
        File resolved = new File(baseDir, name);
        try {
            // getCanonicalPath removes "." and ".." segments and resolves symbolic links, so the
            // prefix test below compares the real locations rather than the raw text of the name.
            String basePath = baseDir.getCanonicalPath();
            String resolvedPath = resolved.getCanonicalPath();
            if (!resolvedPath.startsWith(basePath + File.separator)) {
                throw new RPEException("Mapped file is not inside the package folder: " + name);
            }
        } catch (IOException e) {
            throw new RPEException(e);
        }
        return resolved;
    }

    /**
     * Loads an unpacked specification without syncing, points each output stylesheet and each
     * template path at the packed copy named in the mappings file, and only then syncs the
     * templates. Syncing must come after the rewrite so that the template files read during the
     * sync are the packed copies in the unpack folder and not the paths recorded when the package
     * was made.
     */
    private RPEDocumentSpecification rebuildDocSpec(URI configUri, URI docSpecUri, URI mappingsFileUri) throws RPEException {
        DocumentSpecificationBuilder docSpecBuilder = new DocumentSpecificationBuilder();
        // loadNoSynch is used here because load would sync against the original template paths
        // stored in docSpec.dsx.
        RPEDocumentSpecification docSpec = docSpecBuilder.loadNoSynch(configUri.toString(), docSpecUri
            .toString());

        File mappingsFile = new File(mappingsFileUri);
        // When the mappings file does not exist, the specification is returned with its original
        // paths and without a sync.
        if (!mappingsFile.exists() && !mappingsFile.isFile()) {
            return docSpec;
        }
        Map<String, String> map = getMappings(mappingsFile);

        // Each output's stylesheet path is looked up using the exact text stored in the
        // specification, which is the same text packDocumentSpecification wrote as the key.
        for (RPEOutput output : docSpec.getRuntime().getOutputs()) {

            Property stylesheetProp = output.getProperty("stylesheet");

            // Outputs without a stylesheet property, or with an empty one, keep their values
            // unchanged.
            if (stylesheetProp == null) {
                continue;
            }
            String stylesheetPath = stylesheetProp.getValue().getRawValue();
            if ((stylesheetPath == null) || (stylesheetPath.length() == 0)) {
                continue;
            }

            // The mapped name is resolved against the folder holding mappings.txt, and
            // resolveMappedFile rejects any name that would lead outside that folder.
            File newStylesheet = resolveMappedFile(mappingsFile.getParentFile(), map.get(stylesheetPath));
            // The new value holds an absolute path into the unpack folder, so that folder has to
            // stay on disk for as long as the specification is used.
            stylesheetProp.setValue(new Value(null, newStylesheet.getAbsolutePath()));

        }
        // Templates are relocated the same way as stylesheets, through their "path" property.
        for (RPETemplate template : docSpec.getRuntime().getTemplates()) {
            Property templatePathProp = template.getProperty("path");
            if (templatePathProp == null) {
                continue;
            }
            String templatePath = templatePathProp.getValue().getRawValue();
            if ((templatePath == null) || (templatePath.length() == 0)) {
                continue;
            }

            File newTemplate = resolveMappedFile(mappingsFile.getParentFile(), map.get(templatePath));
            templatePathProp.setValue(new Value(null, newTemplate.getAbsolutePath()));
        }

        // sync the relocated templates with the doc spec
        docSpecBuilder.syncDocumentSpecification(docSpec, configUri.toString());

        // The returned specification is the one loaded by the helper instance, after that instance
        // has synced it.
        return docSpec;
    }

    /**
     * Saves the specification into a fresh temporary folder as docSpec.dsx. It then copies each
     * stylesheet and template into the same folder: a local file is copied directly, and any other
     * path is fetched as a URI with the entry's username, password and cookies. Each source is
     * recorded in mappings.txt as "original===packedName". Finally the folder is zipped into a
     * separate temporary .zip, the folder is deleted, and the zip is returned for the caller to
     * keep or remove. docSpec.dsx keeps the original paths; the mapping file is what lets
     * unpacking redirect them.
     */
    public File packDocumentSpecification(RPEDocumentSpecification docSpec) throws RPEException {
        File packDest = new File(FileUtils.getTempFileName("pack", "tmp"));
        packDest.mkdirs();

        File ret = new File(FileUtils.getTempFileName("pack_", "zip"));

        File tempDocSpec = new File(packDest, "docSpec.dsx");
        // save also sets the "version" metadata of the caller's specification object to "1.1"
        // before writing it out.
        save(docSpec, tempDocSpec.toURI().toString());

        File mappingFile = new File(packDest, "mappings.txt");
        OutputStreamWriter outFile = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mappingFile);
            // The mapping file is written as UTF-8 so that getMappings, which reads it as UTF-8,
            // gets back the same non-ASCII path text.
            outFile = new OutputStreamWriter(fos, "UTF-8");
        } catch (IOException e) {
            throw new RPEException(e);
        }
        PrintWriter out = new PrintWriter(outFile);
        // One counter is shared by the stylesheet and template loops, so packed names stay unique
        // even when two sources share a file name and are copied within the same millisecond; for
        // example "123_0_style.dot" and then "123_1_a.dta".
        int fileIndex = 0;

        for (RPEOutput output : docSpec.getRuntime().getOutputs()) {

            Property stylesheetProp = output.getProperty("stylesheet");

            if (stylesheetProp == null) {
                continue;
            }
            String srcStylesheetPath = stylesheetProp.getValue().getRawValue();
            if ((srcStylesheetPath == null) || (srcStylesheetPath.length() == 0)) {
                continue;
            }

            // Only the last path segment of the source is reused in the packed name, and it is
            // prefixed with the current time in milliseconds and the counter.
            File srcFile = new File(srcStylesheetPath);
            File destFile = new File(packDest.getAbsolutePath(), System.currentTimeMillis() + "_"
                + (fileIndex++) + "_" + srcFile.getName());

            boolean stylesheetFailed = false;
            try {
                // A path that does not exist as a local file is treated as a URI and downloaded.
                if (srcFile.exists()) {
                    FileUtils.copyFile(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
                } else {
                    // The raw path is encoded before it is used as a URI, so characters such as
                    // spaces in a remote path do not break the request.
                    String encodedStylesheetPath = URIUtils.encodeURI(srcStylesheetPath);
                    String username = "";
                    String password = "";
                    String cookies = "";
                    Property prop = null;
                    // Each credential part defaults to the empty string when the output has no
                    // such property or the property has no value.
                    prop = output.getProperty("username");
                    if (prop != null && prop.getValue() != null) {
                        username = prop.getValue().getRawValue();
                    }
                    prop = output.getProperty("password");
                    if (prop != null && prop.getValue() != null) {
                        password = prop.getValue().getRawValue();
                    }
                    prop = output.getProperty("cookies");
                    if (prop != null && prop.getValue() != null) {
                        cookies = prop.getValue().getRawValue();
                    }
                    // cacheResource downloads the resource to a local file and returns its path,
                    // and that cached copy is then copied into the package folder.
                    URLDataProvider provider = new URLDataProvider();
                    String tempPath = provider.cacheResource(encodedStylesheetPath, new Credential(
                        username, password, cookies));
                    FileUtils.copyFile(tempPath, destFile.getAbsolutePath());
                }
            } catch (IOException e) {
                // Stylesheet failures are only logged, under message "3000" with the source path,
                // and packing continues; the mapping line below is written either way.
                stylesheetFailed = true;
            } catch (RPEException e) {
                stylesheetFailed = true;
            }
            if (stylesheetFailed) {
                RPELog.getInstance().logMessage("3000", new String[] { srcStylesheetPath }, null,
                    Messages.getInstance());
            }
            out.print(srcStylesheetPath);
            out.print("===");
            out.println(destFile.getName());
        }

        // Template entries are packed like stylesheets, using the template's own "path",
        // "username", "password" and "cookies" properties.
        for (RPETemplate template : docSpec.getRuntime().getTemplates()) {
            Property templatePathProp = template.getProperty("path");
            if (templatePathProp == null) {
                continue;
            }
            String srcTemplatePath = templatePathProp.getValue().getRawValue();
            if ((srcTemplatePath == null) || (srcTemplatePath.length() == 0)) {
                continue;
            }

            File srcFile = new File(srcTemplatePath);
            File destFile = new File(packDest.getAbsolutePath(), System.currentTimeMillis() + "_"
                + (fileIndex++) + "_" + srcFile.getName());

            // Unlike stylesheets, a template copy failure stops the packing: an IOException is
            // wrapped here, and an RPEException from cacheResource propagates unchanged.
            try {
                if (srcFile.exists()) {
                    FileUtils.copyFile(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
                } else {
                    String encodedTemplatePath = URIUtils.encodeURI(srcTemplatePath);
                    String username = "";
                    String password = "";
                    String cookies = "";
                    Property prop = null;
                    prop = template.getProperty("username");
                    if (prop != null && prop.getValue() != null) {
                        username = prop.getValue().getRawValue();
                    }
                    prop = template.getProperty("password");
                    if (prop != null && prop.getValue() != null) {
                        password = prop.getValue().getRawValue();
                    }
                    prop = template.getProperty("cookies");
                    if (prop != null && prop.getValue() != null) {
                        cookies = prop.getValue().getRawValue();
                    }
                    URLDataProvider provider = new URLDataProvider();
                    String tempPath = provider.cacheResource(encodedTemplatePath, new Credential(
                        username, password, cookies));
                    FileUtils.copyFile(tempPath, destFile.getAbsolutePath());
                }
            } catch (IOException e) {
                throw new RPEException(e);
            }
            // The key is the raw template path exactly as stored, which is what rebuildDocSpec
            // looks up after unpacking.
            out.print(srcTemplatePath);
            out.print("===");
            out.println(destFile.getName());
        }

        try {
            // Closing the PrintWriter flushes the buffered mapping lines through the UTF-8 writer
            // into the file; this has to happen before archiving, or mappings.txt could be zipped
            // incomplete.
            out.close();
            fos.close();
        } catch (IOException e) {
            throw new RPEException(e);
        }

        // The zip is written to a separate temporary file outside packDest, so deleting packDest
        // afterwards leaves only the archive.
        ZipUtils.archive(packDest, ret);

        FileUtils.deleteDirectory(packDest);

        return ret;

    }

    /**
     * Tries to unpack the file as a zip into a new temporary folder. If ZipUtils.unpack throws
     * RPEException, the file is treated as a plain specification and loaded with a sync against
     * the application configuration. A zip holding config.xml is treated as a definition file and
     * passed to makeDocSpec; any other zip is rebuilt from its docSpec.dsx and mappings.txt. The
     * unpack folder is left on disk because the rebuilt specification refers to files inside it by
     * absolute path.
     */
    public RPEDocumentSpecification unpackDocumentSpecification(URI file) throws RPEException {
        RPEDocumentSpecification docSpec = null;
        File unpackDest = new File(FileUtils.getTempFileName("unpack", "tmp"));
        boolean isZip = true;

        try {
            ZipUtils.unpack(new File(file), unpackDest);
        } catch (RPEException e) {
            isZip = false;
        }

        if (isZip) {
            File unzippedDocSpec = new File(unpackDest, "docSpec.dsx");
            File unzippedMappingsFile = new File(unpackDest, "mappings.txt");
            File unzippedConfigFile = new File(unpackDest, "config.xml");
            // The presence of config.xml decides which of the two package layouts is assumed.
            if (unzippedConfigFile.exists() && unzippedConfigFile.isFile()) {
                docSpec = makeDocSpec(unzippedConfigFile.getAbsolutePath());
            } else {
                docSpec = rebuildDocSpec(AppUtils.getConfigFileURI(), unzippedDocSpec.toURI(),
                    unzippedMappingsFile.toURI());
            }

        } else {
            docSpec = load(AppUtils.getConfigFileURI().toString(), file.toString());
        }

        return docSpec;
    }

    /**
     * Reconciles every template entry with the current content of its template file. Each template
     * is reloaded with the entry's stored username, password and cookies. On failure, message
     * "3001" is logged, the entry is marked unavailable and left untouched. On success the entry
     * gets the file's metadata, data sources are added or removed to match the file by name and
     * type, and variables are added or removed to match by name. Properties of matched variables
     * are refreshed except "value", so values the user entered survive a change to the template.
     */
    public void syncDocumentSpecification(RPEDocumentSpecification docSpec, String configFile) {
        List<RPETemplate> removedTemplates = new ArrayList<RPETemplate>();
        for (RPETemplate template : docSpec.getRuntime().getTemplates()) {
            Property tmplURIProp = template.getProperty("path");
            String tmplURI = tmplURIProp.getValue().getRawValue();
            Property tmplUsernameProp = template.getProperty("username");
            String username = "";
            if (tmplUsernameProp != null) {
                username = tmplUsernameProp.getValue().getRawValue();
            }

            Property tmplPasswordProp = template.getProperty("password");
            String password = "";
            if (tmplPasswordProp != null) {
                password = tmplPasswordProp.getValue().getRawValue();
            }

            Property tmplCookiesProp = template.getProperty("cookies");
            String cookies = "";
            if (tmplCookiesProp != null) {
                cookies = tmplCookiesProp.getValue().getRawValue();
            }

            RPETemplate updateTemplate = null;
            try {
                // Loading also rebuilds the configuration, so a sync needs the configuration file
                // to stay readable for every template.
                updateTemplate = loadTemplate(configFile, tmplURI, new Credential(username,
                    password, cookies));
                template.setAvailable(true);
            } catch (RPEException e) {
                RPELog.getInstance().logMessage("3001", new String[] { tmplURI }, e,
                    Messages.getInstance());
                template.setAvailable(false);
                continue;
            }
            // The stored metadata is replaced only when the reloaded template carries metadata.
            RPEMetadata metadata = updateTemplate.getMetadata();
            if (metadata != null) {
                template.setMetadata(metadata);
            }
            // New sources are collected first and appended after the loop, so the list being
            // scanned in the inner loop is not changed while it is iterated.
            List<RPEDataSource> added = new ArrayList<RPEDataSource>();
            for (RPEDataSource ds : updateTemplate.getDataSources()) {
                String dsName = ds.getProperty("name").getValue().getRawValue();
                String dsType = ds.getProperty("type").getValue().getRawValue();
                boolean found = false;
                for (RPEDataSource docSpecDs : template.getDataSources()) {
                    String docSpecDSName = docSpecDs.getProperty("name").getValue().getRawValue();
                    String docSpecDSType = docSpecDs.getProperty("type").getValue().getRawValue();
                    // A match needs both name and type to be equal. A source whose type changed in
                    // the file, for example name "req" going from type X to type Y, counts as one
                    // removal and one addition, so its configured properties are replaced by the
                    // defaults of the new type.
                    if (dsName.equals(docSpecDSName) && dsType.equals(docSpecDSType)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    added.add(ds);
                }
            }

            // Added sources go after the existing ones, and because they came from the file they
            // always find a match in the removal pass below.
            template.getDataSources().addAll(added);

            // Removal runs after addition and drops any stored source that the reloaded file no
            // longer declares.
            List<RPEDataSource> removed = new ArrayList<RPEDataSource>();
            for (RPEDataSource docSpecDs : template.getDataSources()) {
                String docSpecDSName = docSpecDs.getProperty("name").getValue().getRawValue();
                String docSpecDSType = docSpecDs.getProperty("type").getValue().getRawValue();
                boolean found = false;
                for (RPEDataSource ds : updateTemplate.getDataSources()) {
                    String dsName = ds.getProperty("name").getValue().getRawValue();
                    String dsType = ds.getProperty("type").getValue().getRawValue();
                    if (dsName.equals(docSpecDSName) && dsType.equals(docSpecDSType)) {
                        String dsDecriptionValue = null;
                        String docSpecDsDecriptionValue = null;
                        Property dsDecription = ds.getProperty("description");
                        if (dsDecription != null) {
                            dsDecriptionValue = dsDecription.getValue().getRawValue();
                        }
                        Property docSpecDsDecription = docSpecDs.getProperty("description");
                        if (docSpecDsDecription != null) {
                            docSpecDsDecriptionValue = docSpecDsDecription.getValue().getRawValue();
                        }
                        // The description is copied only when both sides have a description
                        // property with a value and the two differ; if either side lacks one, the
                        // stored description stays as it is.
                        if ((dsDecriptionValue != null
                            && (docSpecDsDecriptionValue != null && !dsDecriptionValue
                                .equals(docSpecDsDecriptionValue)))) {
                            docSpecDs.getProperty("description").setValue(new Value("", dsDecriptionValue));
                        }
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    removed.add(docSpecDs);
                }
            }
            template.getDataSources().removeAll(removed);

            // Variables are matched by name alone; their type is not compared.
            List<RPEVariable> varAdded = new ArrayList<RPEVariable>();
            for (RPEVariable var : updateTemplate.getVariables()) {
                String varName = var.getProperty("name").getValue().getRawValue();
                boolean found = false;
                for (RPEVariable docSpecVar : template.getVariables()) {
                    String docSpecVarName = docSpecVar.getProperty("name").getValue().getRawValue();
                    if (varName.equals(docSpecVarName)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    varAdded.add(var);
                }
            }

            template.getVariables().addAll(varAdded);

            List<RPEVariable> removedVars = new ArrayList<RPEVariable>();
            for (RPEVariable docSpecVar : template.getVariables()) {
                String docSpecVarName = docSpecVar.getProperty("name").getValue().getRawValue();
                boolean found = false;
                for (RPEVariable var : updateTemplate.getVariables()) {
                    String varName = var.getProperty("name").getValue().getRawValue();
                    if (docSpecVarName.equals(varName)) {

                        // Only property names already on the stored variable are checked.
                        // Properties missing from the file's variable are kept, and new properties
                        // in the file are not added. Example: if the file changes "description"
                        // from "A" to "B" while the stored "value" is "42", the entry ends with
                        // description "B" and value "42".
                        for (String prop : docSpecVar.getProperties()) {
                            Property updateProp = var.getProperty(prop);
                            if (!prop.equals("value") && updateProp != null) {
                                String docSpecProp = docSpecVar.getProperty(prop).getValue()
                                    .getRawValue();
                                String varProp = updateProp.getValue().getRawValue();
                                if (!docSpecProp.equals(varProp)) {
                                    docSpecVar.getProperty(prop).setValue(new Value("", varProp));
                                }
                            }
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    removedVars.add(docSpecVar);
                }
            }
            template.getVariables().removeAll(removedVars);
        }

        docSpec.getRuntime().getTemplates().removeAll(removedTemplates);
    }

    /**
     * Loads the new template file and puts it in the old template's slot in the runtime list. Data
     * sources of the new template that match an old one by name and type are swapped for the old
     * source objects, keeping their configured driver and properties. Variables that match by name
     * keep the new definition but take over the old "value". Sources and variables found only in
     * the new file keep their defaults, and ones found only in the old template are dropped.
     */
    public RPETemplate replaceTemplate(RPEDocumentSpecification docSpec, RPETemplate oldTemplate,
        String newTemplatePath, Credential credential, String configFile) throws RPEException {
        RPETemplate newTemplate = loadTemplate(configFile, newTemplatePath, credential);
        // The index is taken before removal so that the new template goes back to the same
        // position; for example, replacing B in [A, B, C] gives index 1, the removal leaves [A,
        // C], and the insert gives [A, N, C].
        int index = docSpec.getRuntime().getTemplates().indexOf(oldTemplate);
        docSpec.getRuntime().getTemplates().remove(oldTemplate);
        docSpec.getRuntime().getTemplates().add(index, newTemplate);

        List<RPEDataSource> replacedDS = new ArrayList<RPEDataSource>();
        for (RPEDataSource ds : newTemplate.getDataSources()) {
            if (contains(ds, oldTemplate.getDataSources())) {
                replacedDS.add(ds);
            }
        }

        // Matched new sources are taken out first, and the corresponding old objects from getOldDS
        // are then added in their place.
        newTemplate.getDataSources().removeAll(replacedDS);
        for (RPEDataSource newDS : replacedDS) {
            newTemplate.addDataSource(getOldDS(newDS, oldTemplate.getDataSources()));
        }

        List<RPEVariable> replacedVar = new ArrayList<RPEVariable>();
        for (RPEVariable var : newTemplate.getVariables()) {
            if (contains(var, oldTemplate.getVariables())) {
                replacedVar.add(var);
            }
        }

        newTemplate.getVariables().removeAll(replacedVar);
        // getOldVar returns the new variable itself, now carrying the old value, so re-adding it
        // keeps the new definition properties.
        for (RPEVariable newVar : replacedVar) {
            newTemplate.addVariable(getOldVar(newVar, oldTemplate.getVariables()));
        }

        return newTemplate;
    }

    /**
     * Finds the old template by exact path text; because the loop does not stop at the first hit,
     * the last matching template is the one replaced.
     */
    public RPETemplate replaceTemplate(RPEDocumentSpecification docSpec, String oldTemplatePath,
        String newTemplatePath, Credential credential, String configFile) throws RPEException {
        RPETemplate oldTemplate = null;
        for (RPETemplate template : docSpec.getRuntime().getTemplates()) {
            if (template.getProperty("path").getValue().getRawValue().equals(oldTemplatePath)) {
                oldTemplate = template;
            }
        }
        return replaceTemplate(docSpec, oldTemplate, newTemplatePath, credential, configFile);
    }

    /**
     * Same lookup as the overload above, but without a credential, which loadTemplate turns into
     * an empty username and password.
     */
    public RPETemplate replaceTemplate(RPEDocumentSpecification docSpec, String oldTemplatePath,
        String newTemplatePath, String configFile) throws RPEException {
        RPETemplate oldTemplate = null;
        for (RPETemplate template : docSpec.getRuntime().getTemplates()) {
            if (template.getProperty("path").getValue().getRawValue().equals(oldTemplatePath)) {
                oldTemplate = template;
            }
        }
        return replaceTemplate(docSpec, oldTemplate, newTemplatePath, null, configFile);
    }

    /**
     * Finds the first old variable with the same name and gives its "value" to the new variable,
     * when both have a "value" property. Returns the new variable, not the old one, or null when
     * no name matches.
     */
    private RPEVariable getOldVar(RPEVariable newVar, List<RPEVariable> variables) {
        for (RPEVariable oldVar : variables) {
            String oldVarName = oldVar.getProperty("name").getValue().getRawValue();
            String newVarName = newVar.getProperty("name").getValue().getRawValue();
            if (oldVarName.equals(newVarName)) {
                Property newVarValueProperty = newVar.getProperty("value");
                Property oldVarValueProperty = oldVar.getProperty("value");
                if (newVarValueProperty != null && oldVarValueProperty != null) {
                    newVarValueProperty.setValue(oldVarValueProperty.getValue());
                }
                return newVar;
            }
        }
        return null;
    }

    /**
     * Matches by the "name" property alone.
     */
    private boolean contains(RPEVariable var, List<RPEVariable> variables) {
        for (RPEVariable oldVar : variables) {
            String oldVarName = oldVar.getProperty("name").getValue().getRawValue();
            String newDSName = var.getProperty("name").getValue().getRawValue();
            if (oldVarName.equals(newDSName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first old data source with the same name and type as the given one, or null when
     * none matches.
     */
    private RPEDataSource getOldDS(RPEDataSource newDS, List<RPEDataSource> dataSources) {
        for (RPEDataSource oldDS : dataSources) {
            String oldDSName = oldDS.getProperty("name").getValue().getRawValue();
            String oldDSType = oldDS.getProperty("type").getValue().getRawValue();
            String newDSName = newDS.getProperty("name").getValue().getRawValue();
            String newDSType = newDS.getProperty("type").getValue().getRawValue();
            if (oldDSName.equals(newDSName) && oldDSType.equals(newDSType)) {
                return oldDS;
            }
        }
        return null;
    }

    /**
     * Uses the same name-and-type rule as getOldDS, so a true result here means getOldDS finds a
     * match for the same source.
     */
    private boolean contains(RPEDataSource ds, List<RPEDataSource> dataSources) {
        for (RPEDataSource oldDS : dataSources) {
            String oldDSName = oldDS.getProperty("name").getValue().getRawValue();
            String oldDSType = oldDS.getProperty("type").getValue().getRawValue();
            String newDSName = ds.getProperty("name").getValue().getRawValue();
            String newDSType = ds.getProperty("type").getValue().getRawValue();
            if (oldDSName.equals(newDSName) && oldDSType.equals(newDSType)) {
                return true;
            }
        }
        return false;
    }

    public RPETemplate loadTemplate(String configFile, String templPath) throws RPEException {
        return loadTemplate(configFile, templPath, null);
    }

    /**
     * Loads the configuration and the template file and builds a specification entry for that
     * template. The entry gets editable "validator" (boolean, default "false"), "username" and
     * "password" (type "password") properties, read-only metadata taken from the template, one
     * data source per dataset entry, and one variable per template variable. The configuration is
     * loaded on every call because the data-source configurators in createInputSection need it.
     * The credential's cookies are used while loading but are not stored as a property here.
     */
    public RPETemplate loadTemplate(String configFile, String templPath, Credential credential)
        throws RPEException {
        CoreUtils utils = new CoreUtils();
        Feature configFeature = utils.loadConfiguration(configFile);
        RPEConfiguration configuration = loadConfigSpecification(configFeature);

        RPETemplate template = new RPETemplate(templPath);

        if (credential == null) {
            // A missing credential becomes an empty username and password, so the properties below
            // never receive a null credential.
            credential = new Credential("", "");
        }

        Template loadedTemplated = utils.loadTemplate(templPath, credential);

        Property templateDSValidatorProp = PropertyUtils.makeProperty("validator", "", "false");
        templateDSValidatorProp.setEditable(true);
        templateDSValidatorProp.setType("boolean");
        template.addProperty(templateDSValidatorProp);

        Property templateUsernameProp = PropertyUtils.makeProperty("username", "", credential
            .getUsername());
        templateUsernameProp.setEditable(true);
        template.addProperty(templateUsernameProp);

        Property templatePasswordProp = PropertyUtils.makeProperty("password", "", credential
            .getPassword());
        templatePasswordProp.setEditable(true);
        templatePasswordProp.setType("password");
        template.addProperty(templatePasswordProp);

        RPEMetadata metadata = new RPEMetadata();
        for (Property prop : loadedTemplated.getMetadata().getProperties()) {
            // The template's metadata properties are marked non-editable before they are added to
            // the entry.
            prop.setEditable(false);
            metadata.addProperty(prop);
        }

        template.setMetadata(metadata);
        for (RPEDataSource ds : createInputSection(configuration, loadedTemplated)) {
            template.addDataSource(ds);
        }

        for (RPEVariable var : createVariablesSection(loadedTemplated)) {
            template.addVariable(var);
        }

        // cleanup runs only after every part of the entry has been built from the loaded template.
        utils.cleanup();
        return template;
    }

    /**
     * Builds a specification with no templates: the configuration, one output for each typed
     * output configuration, and the default metadata. A null or empty configuration path is
     * rejected with the "noconfig" message before anything is loaded.
     */
    public RPEDocumentSpecification create(String configFile) throws RPEException {

        if (configFile == null || configFile.length() == 0) {
            throw new RPEException(Messages.getInstance().getMessage("engine.core.error.noconfig"));
        }
        CoreUtils utils = new CoreUtils();

        RPEDocumentSpecification docSpecification = new RPEDocumentSpecification();

        Feature configFeature = utils.loadConfiguration(configFile);
        RPEConfiguration configuration = loadConfigSpecification(configFeature);
        docSpecification.setConfig(configuration);

        RPERuntime runtime = new RPERuntime();
        for (RPEOutput output : createOutputSection(configuration)) {
            runtime.addOutput(output);
        }

        runtime.setMetadata(createMetadataSection(configuration));

        docSpecification.setRuntime(runtime);

        utils.cleanup();

        return docSpecification;

    }

    /**
     * Same as create(configFile), then adds one template entry per path in list order;
     * loadTemplate reloads the configuration for each template.
     */
    public RPEDocumentSpecification create(String configFile, List<String> templatesFile)
        throws RPEException {
        if (configFile == null || configFile.length() == 0) {
            throw new RPEException(Messages.getInstance().getMessage("engine.core.error.noconfig"));
        }
        CoreUtils utils = new CoreUtils();

        RPEDocumentSpecification docSpecification = new RPEDocumentSpecification();

        Feature configFeature = utils.loadConfiguration(configFile);
        RPEConfiguration configuration = loadConfigSpecification(configFeature);
        docSpecification.setConfig(configuration);

        RPERuntime runtime = new RPERuntime();
        for (RPEOutput output : createOutputSection(configuration)) {
            runtime.addOutput(output);
        }

        runtime.setMetadata(createMetadataSection(configuration));

        for (String templPath : templatesFile) {
            RPETemplate template = loadTemplate(configFile, templPath);
            runtime.addTemplate(template);
        }

        docSpecification.setRuntime(runtime);

        utils.cleanup();

        return docSpecification;
    }

    /**
     * Loads the configuration model alone, with no runtime; a null or empty path is rejected
     * first.
     */
    public RPEConfiguration load(String configPath) throws RPEException {
        if (configPath == null || configPath.length() == 0) {
            throw new RPEException(Messages.getInstance().getMessage("engine.core.error.noconfig"));
        }
        CoreUtils utils = new CoreUtils();
        Feature config = utils.loadConfiguration(configPath);
        return loadConfigSpecification(config);
    }

    /**
     * Loads a saved specification with its configuration. If the runtime metadata lacks the
     * "ignore data source configuration errors" flag, it is added as an editable boolean set to
     * "false", matching what createMetadataSection gives new specifications. Every template is
     * then synced against its current file, so a template that cannot be read stays in the result
     * marked unavailable.
     */
    public RPEDocumentSpecification load(String configPath, String docSpecPath)
        throws RPEException {
        RPEDocumentSpecification docSpec = new RPEDocumentSpecification();
        CoreUtils utils = new CoreUtils();
        Feature config = utils.loadConfiguration(configPath);
        Feature runtime = utils.loadRuntime(docSpecPath);
        docSpec.setConfig(loadConfigSpecification(config));
        docSpec.setRuntime(loadRuntimeSpecifications(runtime));

        if (docSpec.getRuntime() != null && docSpec.getRuntime().getMetadata() != null) {
            RPEMetadata metadata = docSpec.getRuntime().getMetadata();
            Property prop = metadata.getProperty("ignore data source configuration errors");
            if (prop == null) {
                Property propIgnoreErrors = new Property("ignore data source configuration errors",
                    new Value(null, "false"));
                propIgnoreErrors.setEditable(true);
                propIgnoreErrors.setType("boolean");
                metadata.addProperty(propIgnoreErrors);
            }
        }
        syncDocumentSpecification(docSpec, configPath);

        utils.cleanup();
        return docSpec;
    }

    /**
     * Loads configuration and runtime exactly as stored, with no added flag and no sync;
     * rebuildDocSpec needs this because it must rewrite the paths before syncing.
     */
    private RPEDocumentSpecification loadNoSynch(String configPath, String docSpecPath)
        throws RPEException {
        RPEDocumentSpecification docSpec = new RPEDocumentSpecification();
        CoreUtils utils = new CoreUtils();
        Feature config = utils.loadConfiguration(configPath);
        Feature runtime = utils.loadRuntime(docSpecPath);
        docSpec.setConfig(loadConfigSpecification(config));
        docSpec.setRuntime(loadRuntimeSpecifications(runtime));
        return docSpec;
    }

    /**
     * Turns the configuration Feature tree into an RPEConfiguration by looking up fixed tag paths
     * with FeatureUtils.findFeatures. For sections expected once (Load, Metadata,
     * Load->Configuration, Output, Output->Configuration) only the first match is read. Every
     * match of the driver, validator and renderer paths becomes its own entry. Any section that is
     * absent just leaves its part of the model empty.
     */
    private RPEConfiguration loadConfigSpecification(Feature config) {
        String metadataPath = "Config->Metadata";
        String inputDriverPath = "Config->Load->Registered Input Drivers->Input Driver";
        String inputDriverValidatorPath = "Config->Load->Registered Input Drivers->Input Driver Validator";
        String inputDSConfigurationPath = "Config->Load->Configuration";
        String inputPath = "Config->Load";

        RPEConfiguration altairConfig = new RPEConfiguration();
        RPEInputConfig inputConfig = new RPEInputConfig();

        RPEOutputConfig outputConfig = new RPEOutputConfig();

        // GET Input Configuration
        List<Feature> inputFeatList = FeatureUtils.findFeatures(config, inputPath);
        if (inputFeatList.size() > 0) {
            Feature inputFeature = inputFeatList.get(0);
            for (Property prop : inputFeature.getProperties()) {
                inputConfig.addProperty(prop);
            }
        }
        // GET Metadata
        List<Feature> metadataList = FeatureUtils.findFeatures(config, metadataPath);
        if (metadataList.size() > 0) {
            Feature metadataFeat = metadataList.get(0);
            // Each child of the Metadata section becomes one metadata entry typed by its tag.
            for (Feature metadataFeature : metadataFeat.getFeatures()) {
                String metadataType = metadataFeature.getTag();
                RPEConfigMetadata metadata = new RPEConfigMetadata();
                metadata.setType(metadataType);
                for (Property prop : metadataFeature.getProperties()) {
                    metadata.addProperty(prop);
                }
                altairConfig.addMetadata(metadata);
            }
        }
        // Get INPUT_DRIVER
        List<Feature> inputDriverList = FeatureUtils.findFeatures(config, inputDriverPath);
        for (Feature inputDriverFeature : inputDriverList) {
            RPEInputDriver inputDriver = new RPEInputDriver();
            for (Property prop : inputDriverFeature.getProperties()) {
                inputDriver.addProperty(prop);
            }
            inputConfig.addInputDriver(inputDriver);
        }
        // Get INPUT_DRIVER_VALIDATOR
        List<Feature> inputDriverValidatorList = FeatureUtils.findFeatures(config,
            inputDriverValidatorPath);
        for (Feature inputDriverValidatorFeature : inputDriverValidatorList) {
            RPEInputDriverValidator inputDriverValidator = new RPEInputDriverValidator();
            for (Property prop : inputDriverValidatorFeature.getProperties()) {
                inputDriverValidator.addProperty(prop);
            }
            inputConfig.addInputDriverValidator(inputDriverValidator);
        }

        // Get INPUT_TYPES
        List<Feature> inputDSConfigurationList = FeatureUtils.findFeatures(config,
            inputDSConfigurationPath);
        if (inputDSConfigurationList.size() > 0) {
            Feature dsConfigurationFeat = inputDSConfigurationList.get(0);
            // Each child of Load->Configuration describes one data-source type: a child tagged T
            // yields a configuration of type T with that child's properties.
            for (Feature dsConfigurationFeature : dsConfigurationFeat.getFeatures()) {
                RPEInputDSConfiguration dsConfiguration = new RPEInputDSConfiguration();
                dsConfiguration.setType(dsConfigurationFeature.getTag());

                for (Property prop : dsConfigurationFeature.getProperties()) {
                    dsConfiguration.addProperty(prop);
                }

                for (Feature feat : dsConfigurationFeature.getFeatures()) {
                    // Among the nested features, only those tagged "Configurator" are read; other
                    // children are ignored.
                    if (feat.getTag().equals("Configurator")) {
                        RPEInputDSConfigurator configurator = new RPEInputDSConfigurator();
                        for (Property prop : feat.getProperties()) {
                            configurator.addProperty(prop);
                        }
                        dsConfiguration.setDSConfigurator(configurator);
                    }
                }
                inputConfig.addDSConfiguration(dsConfiguration);
            }
        }

        String outputDriverPath = "Config->Output->Registered Output Drivers->Output Driver";
        String outputValueRendererPath = "Config->Output->Renderers->Registered Value Renderers->Value Renderer";
        String outputNodeRendererPath = "Config->Output->Renderers->Registered Node Renderers->Node Renderer";
        String outputPath = "Config->Output";
        String outputConfigurationPath = "Config->Output->Configuration";

        // GET Output Configuration
        List<Feature> outputFeatList = FeatureUtils.findFeatures(config, outputPath);
        if (outputFeatList.size() > 0) {
            Feature outputFeature = outputFeatList.get(0);
            for (Property prop : outputFeature.getProperties()) {
                outputConfig.addProperty(prop);
            }
        }

        // Get OUTPUT_DRIVER
        List<Feature> outputDriverList = FeatureUtils.findFeatures(config, outputDriverPath);
        for (Feature outputDriverFeature : outputDriverList) {
            RPEOutputDriver outputDriver = new RPEOutputDriver();
            for (Property prop : outputDriverFeature.getProperties()) {
                outputDriver.addProperty(prop);
            }
            outputConfig.addOutputDriver(outputDriver);
        }

        // Get OUTPUT_VALUE_RENDERER
        List<Feature> outputValueRendererList = FeatureUtils.findFeatures(config,
            outputValueRendererPath);
        for (Feature outputValueRendererFeature : outputValueRendererList) {
            RPEOutputValueRenderer outputValueRenderer = new RPEOutputValueRenderer();
            for (Property prop : outputValueRendererFeature.getProperties()) {
                outputValueRenderer.addProperty(prop);
            }

            outputConfig.addValueRenderer(outputValueRenderer);
        }

        // Get OUTPUT_NODE_RENDERER
        List<Feature> outputNodeRendererList = FeatureUtils.findFeatures(config,
            outputNodeRendererPath);
        for (Feature outputNodeRendererFeature : outputNodeRendererList) {
            RPEOutputNodeRenderer outputNodeRenderer = new RPEOutputNodeRenderer();
            for (Property prop : outputNodeRendererFeature.getProperties()) {
                outputNodeRenderer.addProperty(prop);
            }

            outputConfig.addNodeRenderer(outputNodeRenderer);
        }

        // Get OUTPUT_TYPES
        List<Feature> outputConfigurationList = FeatureUtils.findFeatures(config,
            outputConfigurationPath);
        if (outputConfigurationList.size() > 0) {
            Feature outConfigurationFeat = outputConfigurationList.get(0);
            // Output configurations follow the same pattern as data-source configurations, each
            // child's tag giving the output type.
            for (Feature outConfigurationFeature : outConfigurationFeat.getFeatures()) {
                RPEOutputConfiguration outConfiguration = new RPEOutputConfiguration();
                outConfiguration.setType(outConfigurationFeature.getTag());

                for (Property prop : outConfigurationFeature.getProperties()) {
                    outConfiguration.addProperty(prop);
                }

                for (Feature feat : outConfigurationFeature.getFeatures()) {
                    if (feat.getTag().equals("Configurator")) {
                        RPEOutputConfigurator configurator = new RPEOutputConfigurator();
                        for (Property prop : feat.getProperties()) {
                            configurator.addProperty(prop);
                        }
                        outConfiguration.setConfigurator(configurator);
                    }
                }
                outputConfig.addOutputConfiguration(outConfiguration);
            }
        }

        altairConfig.setInputConfig(inputConfig);
        altairConfig.setOutputConfig(outputConfig);

        return altairConfig;
    }

    /**
     * Turns a runtime Feature tree into an RPERuntime containing metadata, outputs, log
     * destinations and templates. A runtime with no "Report->Runtime" section fails at the first
     * lookup with IndexOutOfBoundsException, not RPEException.
     */
    private RPERuntime loadRuntimeSpecifications(Feature runtimeFeat) {

        RPERuntime runtime = new RPERuntime();
        String searchPath = "Report->Runtime";

        // Get Runtime
        Feature trsRuntime = FeatureUtils.findFeatures(runtimeFeat, searchPath).get(0);

        // Create Metadata
        List<Feature> metadataList = FeatureUtils.findFeatures(trsRuntime, "Runtime->Metadata");
        Feature metadataFeat = null;
        // Metadata is optional here; when it is absent setMetadata is not called, which load
        // allows for by checking for null metadata.
        if (metadataList.size() > 0) {
            metadataFeat = metadataList.get(0);
            RPEMetadata metadata = new RPEMetadata();
            for (Property metadataProp : metadataFeat.getProperties()) {
                metadata.addProperty(metadataProp);
            }
            runtime.setMetadata(metadata);
        }

        // Get Outputs
        List<Feature> trsRuntimeOutputList = FeatureUtils.findFeatures(trsRuntime,
            "Runtime->Output->Target");
        for (Feature outFeat : trsRuntimeOutputList) {
            RPEOutput output = new RPEOutput();
            for (Property outProp : outFeat.getProperties()) {
                output.addProperty(outProp);
            }
            runtime.addOutput(output);
        }

        // Get Logging
        List<Feature> trsLogList = FeatureUtils.findFeatures(trsRuntime, "Runtime->Log->Destination");
        for (Feature logFeat : trsLogList) {
            RPELogging log = new RPELogging();
            for (Property logProp : logFeat.getProperties()) {
                log.addProperty(logProp);
            }
            runtime.addLog(log);
        }

        // Get Templates
        List<Feature> trsTemplateList = FeatureUtils.findFeatures(trsRuntime,
            "Runtime->Templates->Template");
        for (Feature templateFeat : trsTemplateList) {
            // The template path goes to the RPETemplate constructor, and the copy loop skips
            // "path" so the entry does not get a second path property.
            Property templPath = PropertyUtils.findProperty(templateFeat, "path");
            RPETemplate template = new RPETemplate(templPath.getValue().getRawValue());

            for (Property templProp : templateFeat.getProperties()) {
                if (!templProp.getName().equals("path")) {
                    template.addProperty(templProp);
                }
            }

            // Get DataSources
            List<Feature> sourceList = FeatureUtils.findFeatures(templateFeat,
                "Template->Data sources->Source");
            for (Feature sourceFeat : sourceList) {
                RPEDataSource dataSource = new RPEDataSource();

                for (Property sourceProp : sourceFeat.getProperties()) {
                    dataSource.addProperty(sourceProp);
                }
                template.addDataSource(dataSource);

            }

            // Get Variables
            List<Feature> variableList = FeatureUtils.findFeatures(templateFeat,
                "Template->Template variables->Variable");
            for (Feature variableFeat : variableList) {
                RPEVariable variable = new RPEVariable();
                // Records whether any of the variable's properties is named "access".
                boolean accessPropertyFound = false;
                for (Property varProp : variableFeat.getProperties()) {
                    if (varProp.getName().equals("access")) {
                        accessPropertyFound = true;
                    }
                    variable.addProperty(varProp);
                }
                if (!accessPropertyFound) {
                    // variables without an access property default to external
                    Property accessProperty;
                    accessProperty = new Property("access", new Value(
                        null, "external"));
                    variable.addProperty(accessProperty);
                }

                template.addVariable(variable);

            }
            runtime.addTemplate(template);
        }
        return runtime;

    }

    /**
     * Builds default runtime metadata for a new specification. The date and time are formatted
     * with the JVM's default locale at creation time. The machine is the local host name, and the
     * build is copied from the configuration. The version is fixed at "1.1" and read-only, the
     * same value save writes. The remaining editable settings come with defaults.
     */
    private RPEMetadata createMetadataSection(RPEConfiguration configuration) throws RPEException {

        RPEMetadata metadata = new RPEMetadata();
        DateFormat dateFormat = SimpleDateFormat.getDateInstance();
        DateFormat timeFormat = SimpleDateFormat.getTimeInstance();
        Date date = new Date();
        Property dateProperty = new Property("date", "date", new Value("date", dateFormat
            .format(date)));

        metadata.addProperty(dateProperty);

        Date time = new Date();
        Property timeProperty = new Property("time", "time", new Value("time", timeFormat
            .format(time)));
        metadata.addProperty(timeProperty);

        Property client = new Property("client", new Value(null, "Rational Publishing Engine"));

        metadata.addProperty(client);

        // "-" is kept as the machine name when the local host name cannot be resolved.
        String computerName = "-";
        try {
            computerName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // keep the placeholder machine name
        }
        Property machine = new Property("machine", new Value(null, computerName));
        metadata.addProperty(machine);

        String buildstr = "";
        // Only the first configuration metadata entry is consulted, and the build stays empty when
        // there is none or it has no "build" property.
        if (configuration.getMetadataList().size() > 0) {

            Property cfgbuild = configuration.getMetadataList().get(0).getProperty("build");
            if (cfgbuild != null) {
                buildstr = cfgbuild.getValue().getRawValue();
            }
        }
        Property build = new Property("build", new Value(null, buildstr));
        metadata.addProperty(build);

        Property versionProperty = new Property("version", new Value(null,
            "1.1"));
        versionProperty.setEditable(false);
        metadata.addProperty(versionProperty);

        Property descriptionProperty = new Property("description", new Value(null, ""));
        descriptionProperty.setEditable(true);
        metadata.addProperty(descriptionProperty);

        Property dataformat = new Property("data formatting", new Value(null, "mixed"));
        dataformat.setEditable(true);
        metadata.addProperty(dataformat);

        // The missing-data text default is the localized "engine.evaluator.not_found" message.
        Property missingdata = new Property("missing data text", new Value(null, Messages
            .getInstance().getMessage("engine.evaluator.not_found")));
        missingdata.setEditable(true);
        metadata.addProperty(missingdata);

        Property datepattern = new Property("date pattern", new Value(null, "yyyy-MM-dd"));
        datepattern.setEditable(true);
        metadata.addProperty(datepattern);

        Property timepattern = new Property("time pattern", new Value(null, "HH:mm:ss"));
        timepattern.setEditable(true);
        metadata.addProperty(timepattern);

        Property datetimepattern = new Property("dateTime pattern", new Value(null,
            "yyyy-MM-dd HH:mm:ss"));
        datetimepattern.setEditable(true);
        metadata.addProperty(datetimepattern);

        Property outputLocale = new Property("output locale", new Value(null, ""));
        outputLocale.setEditable(true);
        metadata.addProperty(outputLocale);

        Property imgmaxwidth = new Property("image max width", new Value(null, ""));
        imgmaxwidth.setEditable(true);
        metadata.addProperty(imgmaxwidth);

        Property imgmaxheight = new Property("image max height", new Value(null, ""));
        imgmaxheight.setEditable(true);
        metadata.addProperty(imgmaxheight);

        Property propOLE = new Property("OLEs as static images", new Value(null, "true"));
        propOLE.setEditable(true);
        propOLE.setType("boolean");
        metadata.addProperty(propOLE);

        Property propIgnoreErrors = new Property("ignore data source configuration errors",
            new Value(null, "false"));
        propIgnoreErrors.setEditable(true);
        propIgnoreErrors.setType("boolean");
        metadata.addProperty(propIgnoreErrors);

        return metadata;
    }

    /**
     * Turns each template variable into an entry holding its definition properties plus a
     * required, editable "value" property. The value takes the tag of the variable's default value
     * but starts with empty text, so the default content itself is not copied.
     */
    private List<RPEVariable> createVariablesSection(Template template) {
        List<RPEVariable> variables = new ArrayList<RPEVariable>();

        for (TemplateVariable tvar : template.getVariables()) {
            RPEVariable variable = new RPEVariable();
            for (Property prop : tvar.getDefinition().getProperties()) {
                variable.addProperty(prop);
            }
            Property value = PropertyUtils.makeProperty("value", tvar.getDefaultValue().getTag(), "");
            value.setRequired(true);
            value.setEditable(true);
            variable.addProperty(value);

            variables.add(variable);
        }
        return variables;
    }

    /**
     * Creates one data source per dataset entry of the template, with required "name" (the
     * data-source ID), "description" and "type" (the model schema type), plus a required, editable
     * "driver" that starts as "eval". The configurator registered for that type then adds or
     * adjusts properties using the configuration.
     */
    private List<RPEDataSource> createInputSection(RPEConfiguration configuration,
        Template template) {

        List<RPEDataSource> resultList = new ArrayList<RPEDataSource>();

        for (DataSource ds : template.getDataset()) {
            RPEDataSource dataSource = new RPEDataSource();
            String dataSourceID = ds.getDataSourceID();
            String typename = ds.getModelSchema().getType();
            Property dsName = PropertyUtils.makeProperty("name", null, dataSourceID);
            dsName.setRequired(true);
            dataSource.addProperty(dsName);
            Property dsDesc = PropertyUtils.makeProperty("description", null, ds.getDescription());
            dsDesc.setRequired(true);
            dataSource.addProperty(dsDesc);
            Property dsType = PropertyUtils.makeProperty("type", null, typename);
            dsType.setRequired(true);
            dataSource.addProperty(dsType);
            // init default driver
            Property dsDriver = PropertyUtils.makeProperty("driver", null, "eval");
            dsDriver.setRequired(true);
            dsDriver.setEditable(true);
            dataSource.addProperty(dsDriver);

            // The configurator is looked up per data-source type, so each type's configurator
            // decides the rest of the properties.
            IDataSourceConfigurator configurator = DSConfiguratorManager.getInstance(configuration)
                .getConfigurator(typename);

            configurator.configure(dataSource, configuration);
            resultList.add(dataSource);
        }

        return resultList;
    }

    
    /**
     * Creates one output for each output configuration that has a type, in configuration order;
     * configurations without a type produce no output. Each output gets its "type" and a default
     * "driver" before the type's configurator fills in the rest.
     */
    private List<RPEOutput> createOutputSection(RPEConfiguration configuration) {
        
        List<RPEOutput> outputList = new ArrayList<RPEOutput>();

        OutputConfiguratorManager outputManager = OutputConfiguratorManager.getInstance(configuration);
        
        for (RPEOutputConfiguration outputConfig : configuration.getOutputConfig().getOutputConfigurations()) {
            
            if(outputConfig.getType() != null){
                // get configurator
                String outputType = outputConfig.getType();
                IOutputConfigurator configurator = outputManager.getConfigurator(outputType);
                
                RPEOutput output = new RPEOutput();
                Property typeProp = new Property("type", new Value(null, outputType));
                output.addProperty(typeProp);
                
                // init default driver
                String driverImpl = getDefaultOutputDriverImpl(configuration, outputType);
                // driverImpl is null when no registered output driver has this type, and it is
                // stored as the property's value as is.
                Property driverProp = new Property("driver", new Value(null, driverImpl));
                output.addProperty(driverProp);
               
                // configure output
                configurator.configure(output, configuration);
                
                outputList.add(output);
            }
        }
        
        return outputList;
    }
    
    /**
     * Picks the output driver for a type and returns its "name". Among drivers of that type, the
     * first one whose "default" is "true" wins; without such a flag, the last matching driver is
     * used. Example: drivers [A(t), B(t, default true), C(t)] give B, and [A(t), C(t)] give C.
     * Returns null when no driver has the type.
     */
    private String getDefaultOutputDriverImpl(RPEConfiguration configuration, String type){
        
        RPEOutputDriver defDriver = null;
        
        for(RPEOutputDriver driver:configuration.getOutputConfig().getOutputDrivers()){
            Property propType = driver.getProperty("type");
            if(propType != null && propType.getValue().getRawValue().equals(type)){
                defDriver = driver;
                Property propDefault = driver.getProperty("default");
                if(propDefault != null && propDefault.getValue().getRawValue().equals("true")){
                    break;
                }
                
            }
        }
        
        if(defDriver == null){
            return null;
        }
        
        Property driverImpl = defDriver.getProperty("name");
        
        
        return driverImpl.getValue().getRawValue();
    }

    
    /**
     * Writes the specification through a DocumentSpecificationWriter visitor to fileName, which
     * callers here pass as a file URI string. The version is set to "1.1" first, so every saved
     * file records that version. The runtime and its metadata must be non-null.
     */
    public void save(RPEDocumentSpecification docSpec, String fileName) throws RPEException {
        DocumentSpecificationVisitor visitor = new DocumentSpecificationWriter(fileName);
        Property version = docSpec.getRuntime().getMetadata().getProperty(
            "version");
        if (version != null) {
            version.setValue(new Value("", "1.1"));
        }
        docSpec.accept(visitor);
    }

    /**
     * Loads the configuration, lets the configurator for the given data-source type fill an empty
     * data source, and returns that data source as a Feature, so callers can see the properties a
     * source of that type receives by default.
     */
    public Feature getConfigurationForDatasource(String configPath, String type)
        throws RPEException {
        RPEDocumentSpecification docSpec = new RPEDocumentSpecification();
        CoreUtils utils = new CoreUtils();
        Feature config = utils.loadConfiguration(configPath);
        docSpec.setConfig(loadConfigSpecification(config));
        RPEConfiguration configuration = docSpec.getConfig();

        RPEDataSource ds = new RPEDataSource();
        IDataSourceConfigurator configurator = DSConfiguratorManager.getInstance(configuration)
            .getConfigurator(type);

        configurator.configure(ds, configuration);

        return ds.makeFeature("");

    }

    /**
     * Uses the application's configuration file.
     */
    public RPEDocumentSpecification makeDocSpec(String defFile) throws RPEException {
        String configFile = AppUtils.getConfigFileURI().toString();
        return makeDocSpec(defFile, configFile);
    }

    /**
     * Parses the definition file and creates a specification with default outputs and metadata. It
     * loads each listed template, lets the parser set up every data source of every template, and
     * saves the result when the definition names a specification path. Templates are all added
     * before configuring, so the parser sees the full set of data sources.
     */
    RPEDocumentSpecification makeDocSpec(String defFile, String configFile) throws RPEException {
        DefFileParser parser = new DefFileParser(defFile);
        parser.parse();

        RPEDocumentSpecification docSpec = create(configFile);

        for (String tmplPath : parser.getTemplates()) {
            RPETemplate template = loadTemplate(configFile, tmplPath);
            docSpec.getRuntime().addTemplate(template);

        }
        // Configure data sources from the definition file
        for (RPETemplate template : docSpec.getRuntime().getTemplates()) {
            for (RPEDataSource ds : template.getDataSources()) {
                parser.configureDataSource(ds);
            }
        }

        // An empty specification path means the result is only returned; otherwise parent folders
        // are created first so save can write the file.
        if (parser.getDocSpecPath().length() != 0) {
            String path = parser.getDocSpecPath();
            FileUtils.createFileParent(path);
            save(docSpec, new File(path).toURI().toString());
        }
        return docSpec;
    }

}
