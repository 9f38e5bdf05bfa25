package app.posts

/** Posts kept while the app runs. */
class TmpPostsDatabase
