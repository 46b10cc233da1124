package devsmart2.quantapet.service;

interface IWorldService {
    void setUserCreds(String username, String secretKey);
    String getJSONObject(String id);
    List<String> getWorldObjectIds();
    String performAction(String id, String action, String param);
    String createNewObject(String typeID);
    void removeObject(String id);
    String getUsername();
    String getProperty(String key);
    void setProperty(String key, String value);
    void writeJSONObject(String json);
    String loadWorldObject(String key);
    long getCurrentTime();
    void runCommandline(String cmd);
}
