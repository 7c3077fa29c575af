package acc.db.accapp;

/**
 * What AppInstance.openConnection found: the database is open, its file is there but cannot be
 * read (recovery is offered), or it could not be opened at all.
 */
public enum ConnectionState {
	Open,
	Recovery,
	Error
}
