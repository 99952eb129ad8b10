/*
 * Declares the server's service API. login returns a User, logout takes a token, and most other
 * methods take a String token as their first argument. The API covers impersonation, event
 * listening, listing of targets, users and projects, database maintenance, field reads and writes,
 * image deploy, backup and restore, artefact storage and support calls. Some methods accept an
 * InputStream to upload data and others return one. Every method except getBlockedTargets and
 * getFirstAvailableID declares DreamException.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ArtefactType;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.server.core.data.Artefact;
import com.evreto.server.core.data.SupportRequest;
import com.evreto.server.core.events.ServiceEvent;
import com.evreto.server.web.models.ProjectModel;
import com.evreto.server.web.models.TargetModel;
import com.evreto.server.web.models.UserEntry;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public interface DreamService extends Initializable {
	User login(String user, String password, boolean hash) throws DreamException;
	void logout(String token) throws DreamException;
	
	boolean canImpersonate(String token) throws DreamException;
	User impersonate(String token, String login, boolean force) throws DreamException;
	
	InputStream getTargetImages(String token, Collection<ID> dids) throws DreamException;
	InputStream joinTarget(String token, ID did) throws DreamException;
	
	/**
	 * getRevision and isCompatible take no token, so the signatures allow calling them before
	 * login.
	 */
	String getRevision() throws DreamException;
	boolean isCompatible(String revision) throws DreamException;
	/**
	 * listen takes a long sequence id besides the token and returns a List of ServiceEvent;
	 * keepAlive and hibernate take the token and return nothing.
	 */
	List<ServiceEvent> listen(String token, long seqid) throws DreamException;
	void keepAlive(String token) throws DreamException;
	void hibernate(String token, boolean hibernate) throws DreamException;
	
	Map<String, Object> getEnvironment(String token) throws DreamException;
	/**
	 * Unlike the methods around it, this declares no checked exception.
	 */
	List<ID> getBlockedTargets(String token);
	/**
	 * listTargets2 adds the bci flag to listTargets. listTargets3 drops the DeviceType filter and
	 * returns TargetModel instead of Target.
	 */
	List<Target> listTargets(String token, DeviceType ct, boolean updateIfNewer, boolean onlineOnly) throws DreamException;
	List<Target> listTargets2(String token, DeviceType ct, boolean updateIfNewer, boolean onlineOnly, boolean bci) throws DreamException;
	List<TargetModel> listTargets3(String token, boolean updateIfNewer, boolean onlineOnly, boolean bci) throws DreamException;
	List<UserEntry> listUsers(String token, boolean fullModel) throws DreamException;
	List<UserEntry> listTargetUsers(String token, Collection<ID> dids) throws DreamException;
	List<ProjectModel> listProjects(String token) throws DreamException;
	ProjectModel getTargetProject(String token, ID did) throws DreamException;
	/**
	 * Identifies both targets by plain int rather than ID, unlike the rest of this interface.
	 */
	Target replaceTarget(String token, int did1, int did2) throws DreamException;
	void setTargetTimeZone(String token, ID did, TimeZone tz) throws DreamException;
	
	List<String> listDatabaseBackups(String token) throws DreamException;
	void recreateDatabase(String token) throws DreamException;
	void removeTargetsData(String token, Collection<ID> dids) throws DreamException;
	void compactDatabase(String token) throws DreamException;
	long countDatabaseRecords(String token) throws DreamException;
	long getDatabaseStorageSize(String token) throws DreamException;
	int collectData(String token, Collection<ID> dids) throws DreamException;
	void updateWeather(ID did) throws DreamException;
	
	void saveFields(String token, ID did, Collection<ImageField> fields) throws DreamException;
	/**
	 * Takes no token, and starts from the given ID for the given ObjectType; it declares no
	 * checked exception.
	 */
	ID getFirstAvailableID(ObjectType type, ID from);
	/**
	 * addProgram and restructureProgram take a field collection for one target, while
	 * deleteProgram takes only the target ID.
	 */
	void addProgram(String token, ID did, Collection<ImageField> fields) throws DreamException;
	void restructureProgram(String token, ID did, Collection<ImageField> fields) throws DreamException;
	void deleteProgram(String token, ID did) throws DreamException;
	/**
	 * Returns void, so the ImageField collection it receives is the only argument that could carry
	 * read values back to the caller.
	 */
	void readFields(String token, ID did, Collection<ImageField> fields) throws DreamException;
	
	void reloadTargetImage(String token, ID did) throws DreamException;
	void deployTargetImage(String token, ID did, boolean force, InputStream is) throws DreamException;
	void uploadFile(String token, ID did, boolean force, InputStream is) throws DreamException;
	/**
	 * The long timestamp here and in restoreImage has the same type as the entries listed by
	 * getImageVersions, so a value from that list fits either call.
	 */
	InputStream downloadTargetImage(String token, ID did, long timestamp) throws DreamException;
	void syncTime(String token) throws DreamException;
	void backupImage(String token, ID did) throws DreamException;
	void restoreImage(String token, ID did, long timestamp) throws DreamException;
	List<Long> getImageVersions(String token, ID did) throws DreamException;
	String upgradeFirmware(String token, ID did) throws DreamException;
	InputStream getTargetLog(String token, ID did) throws DreamException;
	void executeCommand(String token, DeviceCommand command) throws DreamException;
	long getTargetDataFlow(String token, ID did, boolean in) throws DreamException;
	
	/**
	 * createArtefact, storeArtefact and duplicateArtefact return an Artefact. getArtefact returns
	 * the stored data as an InputStream, and getArtefactByID looks an artefact up by String id.
	 */
	List<Artefact> listArtefacts(String token, ArtefactType type, Collection<ID> dids) throws DreamException ;
	Artefact createArtefact(String token, String name, ArtefactType type) throws DreamException;
	Artefact storeArtefact(String token, Artefact artefact, InputStream data) throws DreamException;
	InputStream getArtefact(String token, Artefact artefact) throws DreamException;
	void removeArtefact(String token, Artefact artefact) throws DreamException;
	void updateArtefact(String token, Artefact artefact) throws DreamException;
	Artefact duplicateArtefact(String token, Artefact artefact, String name) throws DreamException;
	Artefact getArtefactByID(String token, String id) throws DreamException;
	
	/**
	 * Sends a SupportRequest, a report string and a capture stream together in one call.
	 */
	void supportCall(String token, SupportRequest request, String report, InputStream capture) throws DreamException;
}
