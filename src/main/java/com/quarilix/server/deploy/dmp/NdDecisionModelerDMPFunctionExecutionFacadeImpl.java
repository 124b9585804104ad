/*
 * Runs functions found through a solution explorer: each input is written to a JSON string with
 * Jackson, a cached executor for the function id and descriptor hash runs them, and each JSON
 * output is read back into the class named by the matching output descriptor, loaded through the
 * script context's class loading context. Executors are built at most once per FunctionUid under a
 * single-permit semaphore and kept in a concurrent map. Reset rebuilds the explorer, shuts down
 * every cached executor and empties the cache.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.objects.dmp.NdDMPFunctionExecutionFacade;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.system.NdSemaphore;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fico.dmp.core.DMPException;
import com.fico.dmp.functionexecutor.DMPFunctionExecutorContext;
import com.fico.dmp.functionexecutor.FunctionExecutorFactory;
import com.fico.dmp.functionexecutor.IFunctionExecutor;
import com.fico.dmp.functionexecutor.config.DMPFunctionExecutorEntity;
import com.fico.dmp.functionexecutor.io.JsonStringInput;
import com.fico.dmp.functionexecutor.io.JsonStringOutput;
import com.fico.dmp.functions.FunctionUid;
import com.fico.dmp.functions.descriptor.FunctionInputDescriptor;
import com.fico.dmp.manager.model.FunctionInstance;
import com.fico.dmp.solution.explorer.DMPSolutionExplorer;
import com.fico.dmp.solution.explorer.LocalSolutionCacheProvider;
import com.fico.dmp.solution.explorer.SolutionSource;
import com.fico.dmp.solution.explorer.source.DMPSource;
import com.fico.dmp.solution.explorer.source.FileDirectorySource;
import com.fico.modeler.bpmnresolver.BpmnFunctionResolver;
import com.fico.modeler.fdmnresolver.DMNFunctionResolver;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class NdDecisionModelerDMPFunctionExecutionFacadeImpl implements NdDMPFunctionExecutionFacade {

    /**
     * Replaced by reset; its source comes from createSolutionSource.
     */
    private DMPSolutionExplorer solutionExplorer;
    private LocalSolutionCacheProvider solutionCacheProvider;
    /**
     * Read without the lock for speed, but written only while executorLock is held.
     */
    private Map<FunctionUid, IFunctionExecutor> executorCache = new ConcurrentHashMap<>();
    private ObjectMapper jsonMapper = new ObjectMapper();
    /**
     * One permit, so only one thread at a time can build an executor.
     */
    private NdSemaphore executorLock = new NdSemaphore(1);

    public NdDecisionModelerDMPFunctionExecutionFacadeImpl() {
        // Must run before initSolutionExplorer, which hands solutionCacheProvider to the explorer
        // and would otherwise pass null.
        initCacheProvider();
        initSolutionExplorer();
    }


    @Override
    public List<Object> execute(Object context, String functionId, String functionDescriptorHash, List<Object> inputs) {
        // Lookup or creation failures surface here as NdWrappedRuntimeException, outside the try
        // below.
        IFunctionExecutor executor = getOrCreateExecutor(new FunctionUid(functionId, functionDescriptorHash));

        try {
            JsonStringOutput jsonStringOutput =
                    executor.execute(
                            new DMPFunctionExecutorEntity(false),
                            new JsonStringInput(toJsonStrings(inputs)),
                            JsonStringOutput.class);
            // Outputs are paired with the function's output descriptors by position.
            return convertOutputs(context,
                    executor.getFunctionMetadata().getFunctionInstance(),
                    jsonStringOutput.getOutput());
        } catch (Exception e) {
            // Checked Jackson and ClassNotFoundException errors, and a wrong context type, all
            // leave as one unchecked wrapper.
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * An empty list gives an empty list; a map such as {a=1} becomes the string {"a":1}.
     */
    private List<String> toJsonStrings(List<Object> inputs) throws JsonProcessingException {
        List<String> outputs = new ArrayList<>();
        for (Object input : inputs) {
            outputs.add(jsonMapper.writeValueAsString(input));
        }
        return outputs;
    }

    private List<Object> convertOutputs(Object context, FunctionInstance functionInstance, List<String> jsonOutputs) throws JsonProcessingException, ClassNotFoundException {
        List<Object> outputs = new ArrayList<>();

        // The context must be an NdScriptContext; any other type throws ClassCastException,
        // wrapped by execute.
        NdClassLoadingContext clc = ((NdScriptContext) context).getAgent().getClassLoadingContext();
        List<FunctionInputDescriptor> outputDescriptors = functionInstance.getFunctionDescriptor().getInterface().getOutputs();

        // The descriptor list needs at least as many entries as there are outputs; for example,
        // type java.lang.Integer turns the JSON text 42 into Integer 42.
        for (int i = 0, len = jsonOutputs.size(); i < len; i++) {
            String type = outputDescriptors.get(i).getType();
            outputs.add(jsonMapper.readValue(jsonOutputs.get(i), NdDefaultClassLoadingContext.classForName(clc, type)));
        }

        return outputs;
    }

    private IFunctionExecutor getOrCreateExecutor(FunctionUid functionUid) {
        // Fast path: a cached executor is returned without touching the lock.
        IFunctionExecutor cached = executorCache.get(functionUid);
        if (cached == null) {
            // Tracks whether acquire succeeded, so an interrupt during acquire does not release a
            // permit that was never taken.
            boolean locked = false;
            try {
                executorLock.acquire();
                locked = true;
                // Checked again under the lock because another thread may have built this executor
                // while this one waited.
                cached = executorCache.get(functionUid);
                if (cached == null) {
                    try {
                        FunctionInstance instance = findFunctionInstance(functionUid);
                        String environment = NdSystemProperties.getSystemProperty("DMP_ENV_ID");
                        IFunctionExecutor executor = FunctionExecutorFactory.createExecutor(solutionExplorer, instance);
                        executor.init(new DMPFunctionExecutorContext(instance.getFunctionDescriptor(),
                                environment,
                                Collections.emptyMap()));
                        cached = executor;
                        // Cached only after init succeeds, so a failed creation is not stored and
                        // the next call retries it.
                        executorCache.put(functionUid, cached);
                    } catch (Exception e) {
                        throw new NdWrappedRuntimeException(e);
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that acquire cleared before wrapping the exception.
                Thread.currentThread().interrupt();

                throw new NdWrappedRuntimeException(e);
            } finally {
                if (locked) {
                    executorLock.release();
                }
            }
        }

        return cached;
    }

    private FunctionInstance findFunctionInstance(FunctionUid functionUid) {
        try {
            // Scans every listed function each time an executor is built and takes the first whose
            // uid equals the requested one.
            Optional<FunctionInstance> functionInstance = solutionExplorer.listFunctions()
                    .stream()
                    .filter(instance -> instance.getUid().equals(functionUid))
                    .findFirst();
            if (!functionInstance.isPresent()) {
                throw new RuntimeException(NdStrings.formatOne("dmpFunctionNotFound", functionUid.getFunctionId()));
            }
            return functionInstance.get();

        } catch (DMPException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }


    private void initCacheProvider() {
        // With java.io.tmpdir at /tmp the cache lives in /tmp/solution-assets-cache.
        solutionCacheProvider = new LocalSolutionCacheProvider(Paths.get(NdSystemProperties.getSystemProperty("java.io.tmpdir"), "solution-assets-cache")
                .toFile());
    }

    private SolutionSource createSolutionSource() {
        SolutionSource solutionSource;
        // When the property is unset the default DMP source is used; otherwise functions are read
        // from that directory.
        Optional<String> solutionSourceLocation = Optional.ofNullable(NdSystemProperties.getSystemProperty("_DMP_FUNCTION_EXECUTION_ASSETS_DIR_PATH"));

        if (!solutionSourceLocation.isPresent()) {
            solutionSource = new DMPSource();
        } else {
            solutionSource = new FileDirectorySource(new File(solutionSourceLocation.get()));
        }
        return solutionSource;
    }

    private void initSolutionExplorer() {
        // Reuses the same cache provider, so a reset keeps the cached solution assets directory.
        solutionExplorer = new DMPSolutionExplorer(createSolutionSource(),
                solutionCacheProvider);
        solutionExplorer.registerFunctionResolver(new DMNFunctionResolver());
        solutionExplorer.registerFunctionResolver(new BpmnFunctionResolver());
    }

    public void reset() {
        // The explorer is rebuilt first, then every cached executor is shut down and dropped so
        // the next execute builds a fresh one against the new explorer.
        initSolutionExplorer();
        for (FunctionUid uid : this.executorCache.keySet()) {
            IFunctionExecutor executor = this.executorCache.get(uid);
            executor.shutdown();
        }
        this.executorCache.clear();
    }
}
