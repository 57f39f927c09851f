/*
 * Adapts an IOpenTool to the SnpsFunctionBase contract, so the same command parsing, parameter
 * setting and execute sequence can drive an open tool. Parameter calls go straight to the open
 * tool's own parameter objects, which are looked up by code on each call. execute runs the open
 * tool only after verifyProperty has found every mandatory parameter filled.
 */
package com.torrorix.dwg.function;

import com.torrorix.sql.SnpsMissingParametersException;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.sdk.opentools.IOpenTool;
import oracle.odi.sdk.opentools.IOpenToolParameter;
import oracle.odi.sdk.opentools.IOpenToolStoppable;
import oracle.odi.sdk.opentools.OpenToolExecutionException;

/**
 * Runs an open tool as a tool: its parameters are those the open tool declares.
 */
public class SnpsOpenToolFunction extends SnpsFunctionBase {

    private IOpenTool mOpenTool;

    /**
     * The base constructor names this class SnpsOpenToolFunction, because its simple name already
     * has the "Snps" prefix. Setting pName afterwards replaces that with the command's tool name,
     * which the unknown-parameter message then shows.
     */
    public SnpsOpenToolFunction(IOpenTool pOpenTool, String pName) {
        mOpenTool = pOpenTool;
        setFunctionAPIName(pName);
    }

    private IOpenToolParameter getParameter(String pCode) {
        IOpenToolParameter[] parameters = mOpenTool.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            // The match ignores case and trims only the code asked for, so "-file " finds a
            // parameter declared as "-FILE".
            if (parameters[i].getCode().equalsIgnoreCase(pCode.trim())) {
                return parameters[i];
            }
        }
        return null;
    }

    public boolean actionSetProperty(String pName, String pValue) {
        IOpenToolParameter parameter = getParameter(pName);
        if (parameter == null) {
            // Returning false makes setParameters throw its unknown-parameter exception.
            return false;
        }
        parameter.setValue(pValue);
        return true;
    }

    public Object actionGetProperty(String pName) {
        IOpenToolParameter parameter = getParameter(pName);
        return parameter == null ? null : parameter.getValue();
    }

    public void verifyProperty() throws SnpsMissingParametersException {
        IOpenToolParameter[] parameters = mOpenTool.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].isMandatory()
                    && (parameters[i].getValue() == null || parameters[i].getValue().toString().length() == 0)) {
                throw new SnpsMissingParametersException(MSG_OBLIGATORY_PARAMETER + parameters[i].getCode());
            }
        }
    }

    public void actionExecute() throws OpenToolExecutionException {
        mOpenTool.execute();
    }

    public void actionGetResult() {
        // an open tool hands over nothing
    }

    public List getFunctionParams() {
        List result = new ArrayList();
        IOpenToolParameter[] parameters = mOpenTool.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            // Every parameter gets editor type 0 and no fixed value list.
            result.add(new SnpsFunctionParam(parameters[i].getCode(), parameters[i].getName(),
                    parameters[i].getHelp(), 0, parameters[i].isMandatory()));
        }
        return result;
    }

    /**
     * Stops a stoppable open tool the way it asks; any other is interrupted.
     */
    public void stop(StopType pStopType, String pUser) {
        if (mOpenTool instanceof IOpenToolStoppable) {
            try {
                ((IOpenToolStoppable) mOpenTool).stop(pStopType, pUser);
            } catch (OpenToolExecutionException e) {
                // stop declares no checked exception, so a failure of the open tool's own stop is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        } else {
            super.stop(pStopType, pUser);
        }
    }
}
