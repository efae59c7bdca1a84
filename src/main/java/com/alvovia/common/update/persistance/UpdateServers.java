/*
 * Carries a list of ServerInfo records for IMarkerGsonSerializable handling; getUpdateServers
 * returns the held list itself, so changes made through it change this object.
 */
package com.alvovia.common.update.persistance;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.storage.ServerInfo;

import java.util.ArrayList;
import java.util.List;

public class UpdateServers implements IMarkerGsonSerializable {
    private List<ServerInfo> updateServers;

    public UpdateServers() {
        this.updateServers = new ArrayList<ServerInfo>();
    }

    public UpdateServers(List<ServerInfo> updateServers) {
        // The given list is kept, not copied; null becomes an empty list, so neither constructor
        // leaves it null.
        this.updateServers = updateServers;
        if(this.updateServers == null){
           this.updateServers = new ArrayList<ServerInfo>();
        }
    }

    public List<ServerInfo> getUpdateServers() {
        return updateServers;
    }

    @Override
    public String toString() {
        return "UpdateServers{" +
                "updateServers=" + updateServers +
                '}';
    }
}
