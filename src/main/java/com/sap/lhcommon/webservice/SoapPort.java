package com.sap.lhcommon.webservice;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP port of a web service: its name, its endpoint address and the operations of its binding.
 */
public class SoapPort
{
    private final String name;
    private final String address;
    final List<SoapOperation> operations = new ArrayList<SoapOperation>();

    SoapPort(String name, String address)
    {
        this.name = name;
        this.address = address;
    }

    public String getName()
    {
        return name;
    }

    String getAddress()
    {
        return address;
    }

    SoapOperation getOperation(String operation)
    {
        for (SoapOperation op : operations)
        {
            if (op.getName().equals(operation))
            {
                return op;
            }
        }
        return null;
    }
}
