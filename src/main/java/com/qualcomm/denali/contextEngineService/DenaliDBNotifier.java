package com.qualcomm.denali.contextEngineService;

/** Told when a component's data in the database was updated. */
public interface DenaliDBNotifier {
    void DatabaseChanged(String tableName);
}
